package ru.zenlera.oracle;

import java.sql.CallableStatement;
import java.sql.SQLException;

import ru.zenlera.oracleOld.OracleConnectionOLD;

/**
 * JDBC wrapper of OracleConnectionOLD that can also switch the session's current schema.
 */
public class OracleConnection extends OracleConnectionOLD {
    /**
     * ALTER SESSION takes no binds, so the schema name is checked by DBMS_ASSERT and run
     * dynamically.
     */
    private static final String ALTER_SESSION_SQL =
            "begin execute immediate 'alter session set current_schema = ' || dbms_assert.simple_sql_name(?); end;";

    public OracleConnection(String username, String password) {
        super(username, password);
    }

    /**
     * Sets the session's current schema.
     *
     * @param schema - schema to switch to
     */
    public void alterSession(String schema) {
        try {
            checkConnection();
            CallableStatement cStmnt = getConnection().prepareCall(ALTER_SESSION_SQL);
            cStmnt.setString(1, schema);
            cStmnt.execute();
            cStmnt.close();
        } catch (SQLException e) {
            Utils.printSQLException(e);
        }
    }
}
