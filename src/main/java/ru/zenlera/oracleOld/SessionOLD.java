package ru.zenlera.oracleOld;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * One session row from the blocking-session query. OracleConnectionOLD reads the package-private
 * fields to build its kill report.
 */
public class SessionOLD {
    final String sid;
    final String serial;
    final String module;
    final String action;
    final String terminal;
    final String program;
    boolean active;

    public SessionOLD(String sid, String serial, String module, String action,
                      String terminal, String program) {
        this.sid = sid;
        this.serial = serial;
        this.module = module;
        this.action = action;
        this.terminal = terminal;
        this.program = program;
        active = true;
    }

    /**
     * Calls rias.rias_kill_session with sid, serial and a fixed third argument. Returns true and
     * clears active only when the call completes; an SQLException is printed and gives false,
     * which lets the caller notice a pass that killed nothing.
     */
    public boolean rawKill(Connection connection) {
        try {
            CallableStatement cStmnt =
                    connection.prepareCall("{ call rias.rias_kill_session(?,?,?)}");
            cStmnt.setString(1, sid);
            cStmnt.setString(2, serial);
            cStmnt.setString(3, "0");

            cStmnt.execute();
            cStmnt.close();

            active = false;
            return true;
        } catch (SQLException e) {
            ru.zenlera.oracleOld.UtilsOLD.printSQLException(e);
            return false;
        }
    }
}
