package ru.zenlera.git;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;

/**
 * Класс для работы с репозиторием git
 */
public class GitWork {

    // логгер
    private static Logger log = LogManager.getLogger(GitWork.class);

    private String gitDirPath;

    /**
     * Конструктор
     *
     * @param gitDirPath путь к папке .git репозитория
     */
    public GitWork(String gitDirPath) {
        this.gitDirPath = gitDirPath;
    }

    /**
     * Подтягивает текущую ветку из remote. При ошибке накат идёт с рабочей копией как есть.
     */
    public void gitUpdateRepository() {
        try (Git git = Git.open(new File(gitDirPath))) {
            log.info("Обновление " + gitDirPath + ": " + git.pull().call().isSuccessful());
        } catch (IOException | GitAPIException e) {
            log.error("Не удалось обновить репозиторий " + gitDirPath + ": " + e.getMessage());
        }
    }
}
