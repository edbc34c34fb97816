/*
 * Runs a whole deploy of issue D-1 against new local origin repositories for the attachments and
 * the engine, then checks the package through the database and the sqlplus and web steps through
 * the captured console output.
 */
package ru.zenlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.jgit.api.Git;
import org.junit.Test;

import ru.zenlera.git.TestRepos;
import ru.zenlera.oracle.OracleConnection;
import ru.zenlera.oracle.objects.Package;

/**
 * The repositories are the ones that the test config.properties names; the database and
 * SQL*Plus are the stand-ins of stubs/.
 */
public class DeployTestTest {
    private static final String SPEC = "CREATE OR REPLACE PACKAGE p_deploy IS\n  PROCEDURE run;\nEND p_deploy;";
    private static final String BODY = "CREATE OR REPLACE PACKAGE BODY p_deploy IS\n  PROCEDURE run IS BEGIN NULL; END;\nEND p_deploy;";

    @Test
    public void deployAttachedDeploysEachAttachmentOfTheIssue() throws Exception {
        try (Git deployOrigin = TestRepos.init(new File("target/it/deploy-origin"));
             Git engineOrigin = TestRepos.init(new File("target/it/engine-origin"))) {
            TestRepos.commit(deployOrigin, "README", "deploy\n");
            TestRepos.commit(engineOrigin, "README", "engine\n");
            // The clones are taken before any D-1 commit, so the D-1 files reach the clone work
            // trees only through a pull from origin; the clones are closed at once because only
            // their directories are used.
            TestRepos.cloneOf(deployOrigin, new File("target/it/deploy")).close();
            TestRepos.cloneOf(engineOrigin, new File("target/it/engine")).close();
            // Spec and body each end with a line holding only "/", so AttachedFile splits this
            // file into two statements, and the name HR.P_DEPLOY gives schema HR and package
            // P_DEPLOY.
            TestRepos.commit(deployOrigin, "D-1/HR.P_DEPLOY.pck", SPEC + "\n/\n" + BODY + "\n/\n");
            TestRepos.commit(deployOrigin, "D-1/run.sql", "select 'script ran' from dual;\n");
            TestRepos.commit(deployOrigin, "D-1/site.war", "web\n");
            // AttachedFileFactory returns null for the .txt extension, so the deploy has to finish
            // with an attachment of unknown kind present.
            TestRepos.commit(deployOrigin, "D-1/notes.txt", "notes\n");

            String output = Printed.by(() -> new DeployTest("TESTDB", "D-1").deployAttached());

            OracleConnection connection = new OracleConnection("scott", "tiger");
            connection.connect("TESTDB");
            Package deployed = new Package("P_DEPLOY", "HR", null);
            assertEquals(SPEC, deployed.getSpec(connection));
            assertEquals(BODY, deployed.getBody(connection));
            // The in-memory database counts each creation of an object, so "1" means the package
            // was created once in this JVM.
            assertEquals("1", deployed.getRevisionDB(connection));
            // The script is expected to run after a switch to schema EXCELLENT, which is not the
            // HR of the package file name.
            assertTrue(output, output.contains("| SQL> alter session set current_schema=EXCELLENT;"));
            assertTrue(output, output.contains("| select 'script ran' from dual;"));
            assertTrue(output, output.contains("Накат веба"));
        }
    }
}
