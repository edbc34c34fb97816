package ru.zenlera.oracleOld;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Enables DBMS_OUTPUT on a session and prints the lines that the server buffered.
 */
public class DbmsOutputOLD {
    private static final String ENABLE_SQL = "begin dbms_output.enable(?); end;";
    private static final String GET_LINE_SQL = "{ call dbms_output.get_line(?, ?)}";
    private static final int BUFFER_SIZE = 1000000;
    private final CallableStatement enableStmnt;
    private final CallableStatement getLineStmnt;

    /**
     * Enables DBMS_OUTPUT on the session of connection.
     *
     * @param connection - session to read the output of
     * @throws SQLException SQLException
     */
    public DbmsOutputOLD(Connection connection) throws SQLException {
        enableStmnt = connection.prepareCall(ENABLE_SQL);
        enableStmnt.setInt(1, BUFFER_SIZE);
        enableStmnt.execute();
        getLineStmnt = connection.prepareCall(GET_LINE_SQL);
        getLineStmnt.registerOutParameter(1, Types.VARCHAR);
        getLineStmnt.registerOutParameter(2, Types.INTEGER);
    }

    /**
     * Prints the buffered lines. GET_LINE returns status 0 while a line is left.
     *
     * @throws SQLException SQLException
     */
    public void show() throws SQLException {
        getLineStmnt.execute();
        while (getLineStmnt.getInt(2) == 0) {
            System.out.println(getLineStmnt.getString(1));
            getLineStmnt.execute();
        }
    }

    public void close() throws SQLException {
        enableStmnt.close();
        getLineStmnt.close();
    }
}
