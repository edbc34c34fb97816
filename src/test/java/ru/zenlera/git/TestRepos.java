package ru.zenlera.git;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * Local git repositories for the tests.
 */
public final class TestRepos {

    /**
     * Deletes dir with all it holds.
     */
    public static void delete(File dir) throws IOException {
        if (dir.exists()) {
            try (Stream<Path> paths = Files.walk(dir.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * A new empty repository in dir.
     */
    public static Git init(File dir) throws IOException, GitAPIException {
        delete(dir);
        return Git.init().setDirectory(dir).call();
    }

    /**
     * A new clone of origin in dir.
     */
    public static Git cloneOf(Git origin, File dir) throws IOException, GitAPIException {
        delete(dir);
        return Git.cloneRepository().setURI(origin.getRepository().getWorkTree().toURI().toString())
                .setDirectory(dir).call();
    }

    /**
     * Writes text to path in the work tree of git and commits it.
     */
    public static RevCommit commit(Git git, String path, String text) throws IOException, GitAPIException {
        File file = new File(git.getRepository().getWorkTree(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        git.add().addFilepattern(path).call();
        return git.commit().setMessage(path).call();
    }
}
