/*
 * Checks that gitUpdateRepository pulls into an existing clone: a file committed in origin after
 * cloning must appear in the clone's work tree.
 */
package ru.zenlera.git;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.jgit.api.Git;
import org.junit.Test;

public class GitWorkTest {

    @Test
    public void pullBringsOriginCommitToWorkTree() throws Exception {
        try (Git origin = TestRepos.init(new File("target/it/gitwork-origin"))) {
            TestRepos.commit(origin, "README", "deploy\n");
            try (Git clone = TestRepos.cloneOf(origin, new File("target/it/gitwork-clone"))) {
                TestRepos.commit(origin, "B-1/new.sql", "select 1 from dual;\n");

                // GitWork is given the clone's .git directory, not its work tree.
                new GitWork(clone.getRepository().getDirectory().getPath()).gitUpdateRepository();

                assertTrue(new File(clone.getRepository().getWorkTree(), "B-1/new.sql").isFile());
            }
        }
    }
}
