/*
 * Deploys the attachments of one issue to an Oracle database. The constructor builds the
 * attachment folder path and opens a shared connection. deployAttached then updates both git
 * repositories and lists the issue folder. Each file is passed through AttachedFileFactory, and
 * every object it yields is routed by type: packages go through the shared connection, scripts
 * through a new SqlPlus process, and web objects are only announced.
 */
package ru.zenlera;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import ru.zenlera.attachedfiles.AttachedFile;
import ru.zenlera.attachedfiles.AttachedFileFactory;
import ru.zenlera.attachedfiles.objects.PackageAttached;
import ru.zenlera.attachedfiles.objects.SqlPlusAttached;
import ru.zenlera.attachedfiles.objects.WebAttached;
import ru.zenlera.confignew.MainConfig;
import ru.zenlera.git.GitWork;
import ru.zenlera.oracle.OracleConnection;
import ru.zenlera.oracle.SqlPlus;

/**
 * Класс для работы с накатом сборки
 */
public class DeployTest {

    // логгер
    private static Logger log = LogManager.getLogger(DeployTest.class);

    /**
     * Alias given to both the shared connection and each SqlPlus session.
     */
    private String dbTns;

    /**
     * Used both as the folder name and as the prefix of the relative names given to the factory.
     */
    private String issueKey;

    private String pathToAttached;

    // аттачи из git
    private File[] filesFromPath;

    // список содержимого аттачей
    private List<Object> attachedFiles = new ArrayList<>();

    private OracleConnection connection;

    /**
     * Конструктор
     *
     * @param dbTns    алиас бд
     * @param issueKey номер таски
     */
    public DeployTest(String dbTns, String issueKey) {
        this.dbTns = dbTns;
        this.issueKey = issueKey;
        // Every ".git" substring is removed from the deploy repository path before the key is
        // appended, for example "/repo/.git" with key "T-1" gives "/repo/T-1".
        this.pathToAttached = MainConfig.CONFIG.getDeployRepoPath().replace(".git", "") + issueKey;
        this.connection = new OracleConnection(MainConfig.CONFIG.getDbUsername(), MainConfig.CONFIG.getDbPassword());
        // The connection is opened once here and reused for every package attachment.
        this.connection.connect(dbTns);
    }

    /**
     * накатывает вложения
     */
    public void deployAttached() {
        // The repositories are updated before the folder is listed, so the listing reflects the
        // pulled state.
        updateRepositories();
        getAttachedFiles();
        // Objects run in the order they were collected, and types not matched below are passed
        // over silently.
        for (Object object : attachedFiles) {
            if (object instanceof PackageAttached) {
                deployPackage((PackageAttached) object);
            } else if (object instanceof SqlPlusAttached) {
                deploySqlPlus((SqlPlusAttached) object);
            } else if (object instanceof WebAttached) {
                deployWeb((WebAttached) object);
            }
        }
    }

    /**
     * Накатывает пакет
     *
     * @param object вложение-пакет
     */
    private void deployPackage(PackageAttached object) {
        log.info("Накат пакета: " + object.getPathToFile());
        log.info("Ревизия: " + object.getRevision());
        String schema = object.getSchema();
        String sourceGit = object.getSourceCode();
        String namePkg = object.getNamePackage();
        // The session is set before each package because the connection is shared and a previous
        // attachment may have left another schema active.
        connection.alterSession(schema);
        new ru.zenlera.oracle.objects.Package(namePkg, schema, sourceGit).deploy(connection);
    }

    /**
     * Накатывает sqlplus
     *
     * @param object вложение-скрипт
     */
    private void deploySqlPlus(SqlPlusAttached object) {
        System.out.println("Накат sqlplus");
        String pathToScript = object.getFullPathToAttached();
        try {
            // Each script gets its own SqlPlus instance; any exception is printed and the loop
            // moves on to the next attachment.
            SqlPlus sqlPlus = new SqlPlus(MainConfig.CONFIG.getDbUsername(), MainConfig.CONFIG.getDbPassword(), MainConfig.CONFIG.getSqlPlusPath());
            sqlPlus.connect(dbTns);
            sqlPlus.runSql(pathToScript,"EXCELLENT");
        } catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    /**
     * Накатывает web
     *
     * @param object вложение-веб
     */
    private void deployWeb(WebAttached object) {
        System.out.println("Накат веба");
    }

    /**
     * собирает список вложений
     */
    private void getAttachedFiles() {
        // The folder is listed after the repositories are updated. listFiles returns null when the
        // directory is missing, and that case is skipped.
        this.filesFromPath = new File(pathToAttached).listFiles();
        if (filesFromPath != null) {
            for (File file : filesFromPath) {
                // Files the factory returns null for, or marks as not deployable, add nothing.
                // Order follows listFiles, which is unspecified.
                AttachedFile attachedFile = AttachedFileFactory.getAttachedFile(issueKey + "/" + file.getName());
                if (attachedFile != null && attachedFile.getCanDeploy()) {
                    List<Object> objectList = attachedFile.getAttachedContents();
                    if (objectList != null) {
                        // The list is never cleared, so a second deployAttached call would append
                        // every object again.
                        attachedFiles.addAll(objectList);
                    }
                }
            }
        }
    }

    /**
     * обновляет репозитории git с аттачами и движком
     */
    private void updateRepositories() {
        // The deploy repository is updated first, then the engine repository.
        GitWork deployWork = new GitWork(MainConfig.CONFIG.getDeployRepoPath());
        deployWork.gitUpdateRepository();
        GitWork engineWork = new GitWork(MainConfig.CONFIG.getEngineRepoPath());
        engineWork.gitUpdateRepository();
    }
}
