/*
 * Checks PackageOLD and related old object classes: a builder source split into spec and body and
 * deployed apart, backup and rollback of a body, and a view backup that must ask for the view's
 * own type.
 */
package ru.zenlera.oracleOld.objects;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.zenlera.oracle.OracleConnection;
import ru.zenlera.oracle.objects.Package;
import ru.zenlera.oracleOld.DeployResultOLD;

/**
 * Against the Oracle stand-in of stubs/.
 */
public class PackageOLDTest {
    /**
     * SPEC and BODY lack the final semicolon, so the assertions append one to show that it stays
     * with each part after the split on "/".
     */
    private static final String SPEC = "CREATE OR REPLACE PACKAGE p_old IS\n  PROCEDURE run;\nEND p_old";
    private static final String BODY = "CREATE OR REPLACE PACKAGE BODY p_old IS\n  PROCEDURE run IS BEGIN NULL; END;\nEND p_old";

    @Test
    public void specAndBodyDeployApart() {
        OracleConnection connection = connected();
        // The source holds each part followed by a line "/", which getSpec and getBody are
        // expected to separate.
        PackageOLD aPackage = PackageOLD.newBuilder("P_OLD", "SCOTT").setSource(SPEC + ";\n/\n" + BODY + ";\n/\n").build();

        assertEquals(SPEC + ";", aPackage.getSpec());
        assertEquals(BODY + ";", aPackage.getBody());
        assertEquals(DeployResultOLD.SUCCESS, aPackage.deploy(connection));

        Package deployed = new Package("P_OLD", "SCOTT", null);
        assertEquals(SPEC + ";", deployed.getSpec(connection));
        assertEquals(BODY + ";", deployed.getBody(connection));
        // With spec and body both deployed the body compiles, so the error text is empty.
        assertEquals("", aPackage.getCompilationError(connection));
    }

    @Test
    public void rollbackRestoresTheTextThatBackupSaw() throws Exception {
        OracleConnection connection = connected();
        String before = "CREATE OR REPLACE PACKAGE BODY p_bck IS\nEND p_bck;";
        connection.commandToOracleNonQuery(before);
        // Built with no source, so backup has to take the text from what the database holds.
        PackageOLD aPackage = PackageOLD.newBuilder("P_BCK", "SCOTT").build();

        aPackage.backup(connection);
        connection.commandToOracleNonQuery("CREATE OR REPLACE PACKAGE BODY p_bck IS\n  x NUMBER;\nEND p_bck;");
        // rollback must bring back the body that backup read, not the one written in between.
        aPackage.rollback(connection);

        assertEquals(before, new Package("P_BCK", "SCOTT", null).getBody(connection));
    }

    @Test
    public void otherKindsAskForTheirOwnType() throws Exception {
        OracleConnection connection = connected();
        String view = "CREATE OR REPLACE VIEW v_bck AS SELECT 1 x FROM dual";
        connection.commandToOracleNonQuery(view);
        // A package body of the same name is stored next to the view, so backup returns the view
        // text only if it asks for the view's type.
        connection.commandToOracleNonQuery("CREATE OR REPLACE PACKAGE BODY v_bck IS\nEND v_bck;");
        View aView = new View();
        aView.name = "V_BCK";
        aView.owner = "SCOTT";

        aView.backup(connection);

        assertEquals(view, aView.getBackup().getSource());
        // The stored body V_BCK has no spec, and the database reports its error when asked with no
        // type or the body type; the empty result shows the plain object asks with another type.
        assertEquals("", SourceCodeObjectOLD.newBuilder("V_BCK", "SCOTT").build().getCompilationError(connection));
    }

    private static OracleConnection connected() {
        OracleConnection connection = new OracleConnection("scott", "tiger");
        connection.connect("TESTDB");
        return connection;
    }
}
