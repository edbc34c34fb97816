package ru.zenlera.attachedfiles;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.revwalk.RevCommit;

import ru.zenlera.attachedfiles.objects.PackageAttached;
import ru.zenlera.attachedfiles.objects.SqlPlusAttached;
import ru.zenlera.attachedfiles.objects.WebAttached;
import ru.zenlera.confignew.MainConfig;

/**
 * Вложение заявки: файл в репозитории с аттачами
 */
public class AttachedFile {

    // логгер
    private static Logger log = LogManager.getLogger(AttachedFile.class);

    static final String PACKAGE = "pck";
    static final String SQLPLUS = "sql";
    static final String WEB = "war";

    // имя файла пакета: СХЕМА.ИМЯ.pck
    private static final String PACKAGE_NAME_REGEXP = "[^.]+\\.[^.]+\\.pck";

    // строка, которой заканчивается каждый оператор пакета
    private static final String STATEMENT_END = "/";

    private String pathToFile;

    private String extension;

    private File file;

    /**
     * Конструктор
     *
     * @param pathToFile путь к файлу относительно рабочей копии, "заявка/файл"
     * @param extension  расширение, по которому выбран вид вложения
     */
    AttachedFile(String pathToFile, String extension) {
        this.pathToFile = pathToFile;
        this.extension = extension;
        this.file = new File(MainConfig.CONFIG.getDeployRepoPath().replace(".git", "") + pathToFile);
    }

    /**
     * @return true, если это файл, а у пакета ещё и имя вида СХЕМА.ИМЯ.pck
     */
    public boolean getCanDeploy() {
        return file.isFile() && (!PACKAGE.equals(extension) || file.getName().matches(PACKAGE_NAME_REGEXP));
    }

    /**
     * @return содержимое вложения в порядке файла, или null, если файл не прочитан
     */
    public List<Object> getAttachedContents() {
        switch (extension) {
            case PACKAGE:
                return getPackages();
            case SQLPLUS:
                return Collections.singletonList(new SqlPlusAttached(file.getAbsolutePath()));
            default:
                return Collections.singletonList(new WebAttached());
        }
    }

    /**
     * Делит файл пакета на операторы, каждый заканчивается строкой "/"
     */
    private List<Object> getPackages() {
        String[] nameParts = file.getName().split("\\.");
        String revision = getRevision();
        List<Object> packages = new ArrayList<>();
        StringBuilder statement = new StringBuilder();
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().equals(STATEMENT_END)) {
                    packages.add(new PackageAttached(pathToFile, revision, nameParts[0], nameParts[1],
                            statement.toString().trim()));
                    statement.setLength(0);
                } else {
                    statement.append(line).append("\n");
                }
            }
        } catch (IOException e) {
            log.error("Не удалось прочитать " + file, e);
            return null;
        }
        return packages;
    }

    /**
     * @return id последнего коммита, менявшего файл, или null
     */
    private String getRevision() {
        try (Git git = Git.open(new File(MainConfig.CONFIG.getDeployRepoPath()))) {
            for (RevCommit commit : git.log().addPath(pathToFile).setMaxCount(1).call()) {
                return commit.getName();
            }
        } catch (IOException | GitAPIException e) {
            log.error("Не удалось получить ревизию " + pathToFile + ": " + e.getMessage());
        }
        return null;
    }
}
