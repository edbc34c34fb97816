/*
 * Exercises OracleConnectionOLD, SqlPlusOLD and UtilsOLD against the in-memory database: lock and
 * schema calls, disconnect, dependants of a package, DBMS_OUTPUT printing, a DDL run through
 * sqlplus and which SQL errors get printed. Objects created by one test stay in that database for
 * later tests in the same JVM, since its state is shared by all connections.
 */
package ru.zenlera.oracleOld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Collections;

import org.junit.Test;

import ru.zenlera.Printed;

/**
 * Against the stand-ins of stubs/, which hold no locks.
 */
public class OracleConnectionOLDTest {

    @Test
    public void lockAndSchemaCalls() throws Exception {
        OracleConnectionOLD connection = connected();
        connection.commandToOracleNonQuery("CREATE OR REPLACE PACKAGE locks.p_fine IS\nEND p_fine;");
        connection.commandToOracleNonQuery("CREATE OR REPLACE PACKAGE BODY locks.p_fine IS\nEND p_fine;");
        // P_LONELY is a body without a spec, so it is the one invalid object in LOCKS; P_FINE has
        // both parts.
        connection.commandToOracleNonQuery("CREATE OR REPLACE PACKAGE BODY locks.p_lonely IS\nEND p_lonely;");

        // The database holds no locks, so every blocking count and every kill result is zero.
        assertEquals(0, connection.getBlocksCount());
        assertEquals("Sessions killed: 0", connection.killBlocks());
        assertEquals("Total sessions killed: 0", connection.killBlocksRaw());
        assertEquals("Sessions killed: 0", connection.killDWH("LOCKS"));
        assertTrue(connection.validateSchema("LOCKS"));
        // P_LONELY is still listed after validateSchema, because a body without its spec cannot
        // compile.
        assertEquals(Collections.singletonList("P_LONELY"), connection.getInvalidObjects("LOCKS"));
    }

    @Test
    public void disconnectClosesOnlyAnOpenConnection() throws Exception {
        OracleConnectionOLD idle = new OracleConnectionOLD("scott", "tiger");
        OracleConnectionOLD connection = connected();

        // Disconnecting a connection that was never opened leaves getConnection null and does not
        // fail; an open one stays referenced but closed.
        idle.disconnect();
        connection.disconnect();

        assertNull(idle.getConnection());
        assertTrue(connection.getConnection().isClosed());
    }

    @Test
    public void controlExampleAndStatementsShowDbmsOutput() throws Exception {
        OracleConnectionOLD connection = connected();
        connection.commandToOracleNonQuery("CREATE OR REPLACE PACKAGE excellent.p_core IS\n  y NUMBER;\nEND p_core;");
        connection.commandToOracleNonQuery("CREATE OR REPLACE PACKAGE excellent.p_user IS\n  x NUMBER := p_core.y;\nEND p_user;");

        // P_USER names P_CORE in its text, so controlExample reports it as the dependant.
        assertEquals("P_USER", connection.controlExample("P_CORE"));
        String printed = Printed.by(() ->
                connection.commandToOracleNonQuery("begin dbms_output.put_line('it''s done'); end;"));
        assertEquals("it's done", printed.trim());
    }

    @Test
    public void runDdlPrintsTheScriptRunInItsSchema() throws Exception {
        File script = File.createTempFile("ddl", ".sql");
        Files.write(script.toPath(), "create table t_ddl (id number);\n".getBytes("UTF-8"));
        SqlPlusOLD sqlPlus = new SqlPlusOLD("scott", "tiger", "stubs/sqlplus");
        sqlPlus.connect("TESTDB");

        // runDdl gets lower-case hr, and the echoed alter session keeps that case.
        String printed = Printed.by(() -> assertEquals(DeployResultOLD.SUCCESS, sqlPlus.runDdl(script.getPath(), "hr")));

        assertTrue(printed, printed.contains("| Connected to TESTDB as scott."));
        assertTrue(printed, printed.contains("| SQL> alter session set current_schema=hr;"));
        assertTrue(printed, printed.contains("| create table t_ddl (id number);"));
    }

    @Test
    public void printSQLExceptionPassesOverIgnorableStates() throws Exception {
        String printed = Printed.by(() -> {
            // State 42000 is printed with its message and error code, while X0Y32 is passed over
            // by ignoreSQLException, so its message must not appear.
            UtilsOLD.printSQLException(new SQLException("ORA-00942: table or view does not exist", "42000", 942));
            UtilsOLD.printSQLException(new SQLException("already exists", "X0Y32"));
        });

        assertTrue(printed, printed.contains("Message: ORA-00942: table or view does not exist"));
        assertTrue(printed, printed.contains("Error Code: 942"));
        assertFalse(printed, printed.contains("already exists"));
    }

    /**
     * Each call opens a separate session, so tests share no session state such as the current
     * schema.
     */
    private static OracleConnectionOLD connected() {
        OracleConnectionOLD connection = new OracleConnectionOLD("scott", "tiger");
        connection.connect("TESTDB");
        return connection;
    }
}
