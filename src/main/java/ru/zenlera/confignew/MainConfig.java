package ru.zenlera.confignew;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Настройки программы, читаются один раз из config.properties в classpath
 */
public enum MainConfig {
    CONFIG;

    private static final String CONFIG_FILE = "config.properties";

    private final Properties properties = new Properties();

    MainConfig() {
        try (InputStream in = MainConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Не удалось прочитать " + CONFIG_FILE, e);
        }
    }

    /**
     * @return путь к папке .git репозитория с аттачами
     */
    public String getDeployRepoPath() {
        return properties.getProperty("deploy.repo.path");
    }

    /**
     * @return путь к папке .git репозитория движка
     */
    public String getEngineRepoPath() {
        return properties.getProperty("engine.repo.path");
    }

    public String getDbUsername() {
        return properties.getProperty("db.username");
    }

    public String getDbPassword() {
        return properties.getProperty("db.password");
    }

    /**
     * @return путь к исполняемому файлу sqlplus
     */
    public String getSqlPlusPath() {
        return properties.getProperty("sqlplus.path");
    }
}
