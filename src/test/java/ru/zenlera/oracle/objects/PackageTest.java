/*
 * Deploys a package body that has no spec through Package, then checks that the text reads back,
 * that each deploy counts as a revision and that a compile error is reported.
 */
package ru.zenlera.oracle.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.zenlera.oracle.DeployResult;
import ru.zenlera.oracle.OracleConnection;

/**
 * Against the Oracle stand-in of stubs/.
 */
public class PackageTest {

    @Test
    public void bodyWithoutSpecReadsBackAndHasCompilationError() {
        String body = "CREATE OR REPLACE PACKAGE BODY p_orphan IS\nEND p_orphan;";
        OracleConnection connection = new OracleConnection("scott", "tiger");
        connection.connect("TESTDB");
        Package orphan = new Package("P_ORPHAN", "SCOTT", body);

        assertEquals(DeployResult.SUCCESS, orphan.deploy(connection));
        assertEquals(DeployResult.SUCCESS, orphan.deploy(connection));

        assertEquals("", orphan.getSpec(connection));
        assertEquals(body, orphan.getBody(connection));
        // Two deploys of the same body give "2", because the database counts every creation of an
        // object.
        assertEquals("2", orphan.getRevisionDB(connection));
        assertTrue(orphan.getCompilationError(connection).contains("without its specification"));
        // The misspelt CREAT matches no statement the database knows, so it is rejected and deploy
        // reports FAIL.
        assertEquals(DeployResult.FAIL, new Package("P_TYPO", "SCOTT", "CREAT OR REPLACE PACKAGE p_typo IS\nEND p_typo;").deploy(connection));
    }
}
