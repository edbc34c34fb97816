/*
 * Checks AttachedFileFactory and AttachedFile against a deploy work tree that the class setup
 * builds once: the kind chosen by extension, which files can deploy, how a .pck splits into
 * statements with schema, name and last-commit revision, and the absolute path given for a script.
 */
package ru.zenlera.attachedfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.zenlera.attachedfiles.objects.PackageAttached;
import ru.zenlera.attachedfiles.objects.SqlPlusAttached;
import ru.zenlera.attachedfiles.objects.WebAttached;
import ru.zenlera.git.TestRepos;

/**
 * The deploy repository is the one that the test config.properties names.
 */
public class AttachedFileTest {
    private static final String SPEC = "CREATE OR REPLACE PACKAGE p_test IS\n  PROCEDURE run;\nEND p_test;";
    private static final String BODY = "CREATE OR REPLACE PACKAGE BODY p_test IS\n  PROCEDURE run IS BEGIN NULL; END;\nEND p_test;";
    private static final File WORK_TREE = new File("target/it/deploy");

    private static RevCommit packageCommit;

    @BeforeClass
    public static void createDeployRepository() throws Exception {
        try (Git deploy = TestRepos.init(WORK_TREE)) {
            // A blank line follows the first "/", so the body statement starts with a newline; the
            // trim in AttachedFile removes it, which the BODY assertion relies on.
            packageCommit = TestRepos.commit(deploy, "A-1/SCOTT.P_TEST.pck", SPEC + "\n/\n\n" + BODY + "\n/\n");
            TestRepos.commit(deploy, "A-1/run.sql", "select 1 from dual;\n");
            // This name has only one dot before .pck, so it fails the pattern of getCanDeploy even
            // though it is a real file.
            TestRepos.commit(deploy, "A-1/P_TEST.pck", SPEC + "\n/\n");
        }
        // A directory named like a script and kept out of git: the .sql extension is accepted, but
        // File.isFile is false.
        new File(WORK_TREE, "A-1/folder.sql").mkdirs();
    }

    @Test
    public void kindComesFromExtension() {
        // get(0) works for every kind because a package file gives one entry per statement and the
        // other kinds a singleton list.
        assertTrue(AttachedFileFactory.getAttachedFile("A-1/SCOTT.P_TEST.pck").getAttachedContents().get(0) instanceof PackageAttached);
        assertTrue(AttachedFileFactory.getAttachedFile("A-1/run.sql").getAttachedContents().get(0) instanceof SqlPlusAttached);
        // site.war is never committed; the web kind does not read the file, so a missing file
        // still gives a WebAttached.
        assertTrue(AttachedFileFactory.getAttachedFile("A-1/site.war").getAttachedContents().get(0) instanceof WebAttached);
        assertNull(AttachedFileFactory.getAttachedFile("A-1/notes.txt"));
    }

    @Test
    public void onlyFilesAndPackagesWithSchemaCanDeploy() {
        assertTrue(AttachedFileFactory.getAttachedFile("A-1/SCOTT.P_TEST.pck").getCanDeploy());
        assertTrue(AttachedFileFactory.getAttachedFile("A-1/run.sql").getCanDeploy());
        assertFalse(AttachedFileFactory.getAttachedFile("A-1/folder.sql").getCanDeploy());
        assertFalse(AttachedFileFactory.getAttachedFile("A-1/P_TEST.pck").getCanDeploy());
    }

    @Test
    public void packageFileGivesEachStatementWithItsRevision() {
        List<Object> contents = AttachedFileFactory.getAttachedFile("A-1/SCOTT.P_TEST.pck").getAttachedContents();

        // Two entries because the file has two "/" lines; text after the last "/" would never
        // become a statement.
        assertEquals(2, contents.size());
        PackageAttached spec = (PackageAttached) contents.get(0);
        PackageAttached body = (PackageAttached) contents.get(1);
        assertEquals(SPEC, spec.getSourceCode());
        assertEquals(BODY, body.getSourceCode());
        assertEquals("SCOTT", spec.getSchema());
        assertEquals("P_TEST", spec.getNamePackage());
        assertEquals("A-1/SCOTT.P_TEST.pck", spec.getPathToFile());
        // Later commits touched other files only.
        assertEquals(packageCommit.getName(), spec.getRevision());
    }

    @Test
    public void scriptGivesItsFullPath() {
        SqlPlusAttached script = (SqlPlusAttached) AttachedFileFactory.getAttachedFile("A-1/run.sql").getAttachedContents().get(0);

        // The expected path comes from WORK_TREE, so this holds only while the test config's
        // deploy repo path is the .git folder of target/it/deploy, since AttachedFile strips
        // ".git" from that path.
        assertEquals(new File(WORK_TREE, "A-1/run.sql").getAbsolutePath(), script.getFullPathToAttached());
    }
}
