package ru.zenlera.oracleOld;

import java.sql.Clob;
import java.sql.SQLException;

/**
 * Helpers shared by the oracle packages: SQL error printing and CLOB reading.
 */
public class UtilsOLD {

    /**
     * Prints each exception of the chain with its SQLState, error code, message and causes,
     * unless OracleConnectionOLD.ignoreSQLException calls its state ignorable.
     *
     * @param ex - exception to print
     */
    public static void printSQLException(SQLException ex) {
        for (Throwable e : ex) {
            if (e instanceof SQLException
                    && !OracleConnectionOLD.ignoreSQLException(((SQLException) e).getSQLState())) {
                System.err.println("SQLState: " + ((SQLException) e).getSQLState());
                System.err.println("Error Code: " + ((SQLException) e).getErrorCode());
                System.err.println("Message: " + e.getMessage());
                for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                    System.err.println("Cause: " + cause);
                }
            }
        }
    }

    /**
     * Reads the whole text of a CLOB.
     *
     * @param clob - CLOB to read, may be SQL NULL
     * @return the text, or an empty string for SQL NULL
     * @throws SQLException SQLException
     */
    public static String clobToString(Clob clob) throws SQLException {
        if (clob == null) {
            return "";
        }
        return clob.getSubString(1, (int) clob.length());
    }
}
