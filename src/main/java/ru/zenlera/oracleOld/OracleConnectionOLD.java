package ru.zenlera.oracleOld;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import oracle.jdbc.OracleTypes;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * JDBC wrapper that reconnects lazily. Every public call first runs checkConnection, which
 * reconnects with the last TNS alias passed to connect.
 */
public class OracleConnectionOLD {
    public static final String CONTROL_EXAMPLE_ALTER_SESSION = "ALTER SESSION SET current_schema = EXCELLENT";
    public static final String CONTROL_EXAMPLE_DBMS_OUT = "declare begin Control_example_core_packs.dbms_out$i:=1; end;";
    public static final String DBMS_OUTPUT_ENABLE_1000 = "begin dbms_output.enable(1000); end;";
    public static final String CONTROL_EXAMPLE_SQL = "{? = call control_example_start.control_example_check_deps(?)}";
    private static final String KILL_7_STREAM_BLOCKS_SQL = "{ ? = call rias.autodeployer_support.kill_7_stream_blocks(?)}";
    private static final String GET_BLOCKS_COUNT_SQL = "{? = call rias.autodeployer_support.get_blocks_cnt_new()}";
    /**
     * Lists sessions that block any session tagged auto_deployer, excluding OS user oracle and
     * SYS. The group by removes duplicates when one session blocks several others.
     */
    private static final String GET_BLOCKS_QUERY = "select s.sid, s.serial#, s.module, s.action, s.terminal, s.program from v$session s where s.sid in (select ss.blocking_session from v$session ss where ss.blocking_session is not null and lower(ss.client_identifier) like '%auto_deployer%' group by ss.blocking_session) and osuser not in ('oracle') and username <> 'SYS' ";
    private static final String KILL_BLOCKS_SQL = "{ ? = call rias.autodeployer_support.kill_blocks()}";
    private static final String VALIDATE_SCHEMA_SQL = "call RIAS.RIAS_UTL_RECOMP.validate_schema(?)";
    private static final String GET_INVALID_OBJECTS_SQL = "{ ? = call rias.rias_utl_recomp.get_invalid_obj_errors(?)}";
    private static final String SET_SESSION_PARAM_SQL = "{ call dbms_session.set_identifier(?)}";
    private static Logger log = LogManager.getLogger(OracleConnectionOLD.class);
    private final String username;
    private final String password;
    private Connection connection = null;
    private String tnsString;

    /**
     * OracleConnectionOLD. JDBC wrapper.
     *
     * @param username - username
     * @param password - password
     */
    public OracleConnectionOLD(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Check if such exception ignorable. For example Derby SQL exceptions
     *
     * @param sqlState - code of sql exception
     * @return true in case of ignore exception
     */
    public static boolean ignoreSQLException(String sqlState) {
        // A missing state is logged and treated as not ignorable.
        if (sqlState == null) {
            System.out.println("The SQL: state is not defined!");
            log.error("The SQL: state is not defined!");
            return false;
        }
        // The match ignores case. Every other state is reported as not ignorable.
        return sqlState.equalsIgnoreCase("X0Y32") || sqlState.equalsIgnoreCase("42Y55");
    }

    /**
     * Connection checker
     *
     * @throws SQLException SQLException
     */
    public void checkConnection() throws SQLException {
        // isValid(0) waits without a timeout. connect must have run once so that tnsString holds
        // the alias to reuse.
        if (connection == null || !connection.isValid(0)) {
            log.info("Connection lost, reconnecting...");
            connect(tnsString);
        }
    }

    /**
     * Getting connection
     *
     * @return connection itself
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Connect to database
     *
     * @param tns TNS alias
     */
    public void connect(String tns) {
        // The thin driver resolves TNS aliases from tnsnames.ora in this directory, so the
        // property has to be set before getConnection.
        System.setProperty("oracle.net.tns_admin", "D:/Ora/");
        // The alias is stored before the attempt, so checkConnection retries the same alias even
        // after a failure.
        tnsString = tns;
        String connString = "jdbc:oracle:thin:@" + tns;
        log.info("------------------OracleConnection JDBC Connection------------------");
        try {
            // Failures here and at getConnection are only logged. connection keeps its previous
            // value (null on the first call), so callers notice only a null or invalid connection.
            Class.forName("oracle.jdbc.driver.OracleDriver");
        } catch (ClassNotFoundException e) {
            log.error("OracleConnection JDBC driver not found!");
            e.printStackTrace();
            return;
        }
        log.info("OracleConnection JDBC driver registred");
        try {
            connection = DriverManager.getConnection(connString, username, password);
        } catch (SQLException e) {
            log.error("Connection failed!");
            e.printStackTrace();
            return;
        }
        if (connection != null) {
            try {
                /*Установка параметра на сессию*/
                setSessionParam();
                log.info("Connected.");
            } catch (SQLException e) {
                // A session without the identifier would be invisible to GET_BLOCKS_QUERY, so the
                // connection is dropped.
                disconnect();
                log.error("Failed to set required session parameters!");
            }
        } else {
            log.error("Failed to connect!");
        }
    }

    /**
     * Set special auto deployer tag for session.
     * Need to identify auto deployer sessions in some failures
     *
     * @throws SQLException SQLException
     */
    public void setSessionParam() throws SQLException {
        // The value must keep containing "auto_deployer" in any case, or GET_BLOCKS_QUERY stops
        // seeing sessions that block this tool.
        CallableStatement cStmnt = connection.prepareCall(SET_SESSION_PARAM_SQL);
        cStmnt.setString(1, "auto_deployer");
        cStmnt.execute();
        cStmnt.close();
    }

    /**
     * Disconnect from database
     */
    public void disconnect() {
        try {
            // Closes the current connection only. With no connect yet there is nothing to close.
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            UtilsOLD.printSQLException(e);
        }
    }

    /**
     * Gets invalid objects for schemaName at the end of deploy
     *
     * @param schema - schema with invalid objects
     * @return array with invalid objects
     */
    public ArrayList<String> getInvalidObjects(String schema) {
        // Returns null on failure and an empty list when nothing is invalid. Names come from the
        // OBJECT_NAME column of the returned cursor.
        try {
            checkConnection();
            ArrayList<String> invalidObjects = new ArrayList<String>();
            CallableStatement cStmnt =
                    connection.prepareCall(GET_INVALID_OBJECTS_SQL);
            cStmnt.registerOutParameter(1, OracleTypes.CURSOR);
            cStmnt.setString(2, schema);

            cStmnt.execute();
            ResultSet result = (ResultSet) cStmnt.getObject(1);
            while (result.next()) {
                invalidObjects.add(result.getString("OBJECT_NAME"));
            }
            result.close();
            cStmnt.close();
            return invalidObjects;
        } catch (SQLException e) {
            ru.zenlera.oracleOld.UtilsOLD.printSQLException(e);
            return null;
        }
    }

    /**
     * Validates schemaName. Useful when troubleshooting
     *
     * @param schemaName - schema to validate
     * @return true if schemaName validated completely
     */
    public boolean validateSchema(String schemaName) {
        // Returns true only when the procedure call itself completes without an SQL error.
        try {
            checkConnection();
            CallableStatement cStmnt = connection.prepareCall(VALIDATE_SCHEMA_SQL);
            cStmnt.setString(1, schemaName);

            cStmnt.execute();
            cStmnt.close();
            return true;
        } catch (SQLException e) {
            ru.zenlera.oracleOld.UtilsOLD.printSQLException(e);
            return false;
        }
    }

    /**
     * Kills blocking sessions with a database procedure
     *
     * @return SQL output
     */
    public String killBlocks() {
        try {
            checkConnection();
            CallableStatement cStmnt =
                    connection.prepareCall(KILL_BLOCKS_SQL);
            cStmnt.registerOutParameter(1, Types.VARCHAR);
            cStmnt.execute();
            String result = cStmnt.getString(1);
            cStmnt.close();
            return result;
        } catch (SQLException e) {
            ru.zenlera.oracleOld.UtilsOLD.printSQLException(e);
            return null;
        }
    }

    /**
     * Kill blocking sessions manually:
     * calls "rias_kill_session" on each of them until there are no blocks left
     *
     * @return message of deleted session
     */
    public String killBlocksRaw() {
        // Any exception yields null. That includes a null from a failed getBlocks, since calling
        // size() on it throws.
        try {
            // обновим соединение
            checkConnection();
            // поищем есть ли блоки
            ArrayList<SessionOLD> blockingSessions = getBlocks();
            ArrayList<SessionOLD> killedSessions = new ArrayList<SessionOLD>();
            // сформируем список убитых сессий
            while (blockingSessions.size() > 0) {
                int killedBefore = killedSessions.size();
                for (SessionOLD bs : blockingSessions) {
                    if (bs.rawKill(connection)) {
                        killedSessions.add(bs);
                    }
                }
                // The list is queried again after each pass. A pass that kills nothing ends the loop,
                // so a session that rawKill cannot remove is left and not retried forever.
                if (killedSessions.size() == killedBefore) {
                    break;
                }
                blockingSessions = getBlocks();
            }

            // подготовим логи
            StringBuilder resultBuilder = new StringBuilder();
            for (SessionOLD bs : killedSessions) {
                resultBuilder.append(String.format("Killed session (sid:%s|serial:%s|module:%s|action:%s|"
                                + "program:%s|terminal:%s)\n",
                        bs.sid, bs.serial, bs.module, bs.action, bs.program, bs.terminal));
            }
            String result = resultBuilder.toString();
            // Example: two killed sessions give two "Killed session" lines followed by "Total
            // sessions killed: 2".
            result += String.format("Total sessions killed: %d", killedSessions.size());

            // возвратим результат
            return result;
        } catch (Exception e) {
            log.error("Failed to kill blocking sessions!", e);
            return null;
        }
    }

    /**
     * Kill DWH streams blocks
     *
     * @param schema - schema where locks are
     * @return SQL output
     */
    public String killDWH(String schema) {
        try {
            checkConnection();
            CallableStatement cStmnt = connection.prepareCall(KILL_7_STREAM_BLOCKS_SQL);
            cStmnt.registerOutParameter(1, Types.VARCHAR);
            cStmnt.setString(2, schema);

            cStmnt.execute();

            String result = cStmnt.getString(1);
            cStmnt.close();
            return result;
        } catch (SQLException e) {
            ru.zenlera.oracleOld.UtilsOLD.printSQLException(e);
            return null;
        }
    }

    /**
     * Getting blocking sessions count.
     *
     * @return blocking sessions count
     */
    public int getBlocksCount() {
        // Returns 0 on failure, which looks the same as having no blocks.
        CallableStatement cStmnt = null;
        try {
            checkConnection();
            cStmnt =
                    connection.prepareCall(GET_BLOCKS_COUNT_SQL);
            cStmnt.registerOutParameter(1, Types.INTEGER);
            cStmnt.execute();
            return cStmnt.getInt(1);
        } catch (SQLException e) {
            ru.zenlera.oracleOld.UtilsOLD.printSQLException(e);
            return 0;
        } finally {
            try {
                if (cStmnt != null) {
                    cStmnt.close();
                }
            } catch (SQLException e) {
                ru.zenlera.oracleOld.UtilsOLD.printSQLException(e);
            }
        }
    }

    /**
     * Getting blocking sessions info form database
     *
     * @return array of sessions
     */
    private ArrayList<SessionOLD> getBlocks() {
        // Returns null on failure and an empty list when nothing blocks.
        try {
            checkConnection();
            ArrayList<SessionOLD> blockingSessions = new ArrayList<SessionOLD>();
            Statement stmnt = connection.createStatement();
            ResultSet result = stmnt.executeQuery(GET_BLOCKS_QUERY);
            while (result.next()) {
                String sid = result.getString("sid");
                String serial = result.getString("serial#");
                String module = result.getString("module");
                String action = result.getString("action");
                String terminal = result.getString("terminal");
                String program = result.getString("program");
                blockingSessions.add(new SessionOLD(sid, serial, module, action, terminal, program));
            }
            stmnt.close();
            return blockingSessions;
        } catch (SQLException e) {
            ru.zenlera.oracleOld.UtilsOLD.printSQLException(e);
            return null;
        }
    }

    /**
     * Check control example
     *
     * @param packageName - package to check
     * @return an output from db
     */
    public String controlExample(String packageName) {
        // Order matters: the schema switch applies to the check call, and dbms_output is enabled
        // (1000-byte buffer) before the call so its output is captured. The current_schema change
        // stays on this connection for later calls until it reconnects.
        DbmsOutputOLD dbmsOutput = null;
        Statement stmnt = null;
        CallableStatement cStmnt = null;
        try {
            checkConnection();
            dbmsOutput = new DbmsOutputOLD(connection);
            stmnt = connection.createStatement();
            stmnt.execute(CONTROL_EXAMPLE_ALTER_SESSION);
            // Sets a package variable for this session before the check runs.
            stmnt.execute(CONTROL_EXAMPLE_DBMS_OUT);
            stmnt.execute(DBMS_OUTPUT_ENABLE_1000);
            cStmnt = connection.prepareCall(CONTROL_EXAMPLE_SQL);
            // Parameter 1 is the function result and parameter 2 is the package name.
            cStmnt.setString(2, packageName);
            cStmnt.registerOutParameter(1, Types.VARCHAR);
            cStmnt.execute();
            String result = cStmnt.getString(1);
            dbmsOutput.show();
            return result;
        } catch (SQLException e) {
            ru.zenlera.oracleOld.UtilsOLD.printSQLException(e);
            return null;
        } finally {
            try {
                if (stmnt != null) {
                    stmnt.close();
                }
                if (cStmnt != null) {
                    cStmnt.close();
                }
                if (dbmsOutput != null) {
                    dbmsOutput.close();
                }
            } catch (SQLException e) {
                ru.zenlera.oracleOld.UtilsOLD.printSQLException(e);
            }
        }
    }

    /**
     * Sending command to oracle
     *
     * @param commandString command string to oracle
     * @throws SQLException SQLException
     */
    public void commandToOracleNonQuery(String commandString) throws SQLException {
        // SQL errors are passed on to the caller, which reports them.
        DbmsOutputOLD dbmsOutput = null;
        Statement stmt = null;
        try {
            checkConnection();
            dbmsOutput = new DbmsOutputOLD(connection);
            stmt = connection.createStatement();
            // JDBC executes the whole string as one statement. Text containing several statements
            // is not split.
            stmt.execute(commandString);
            dbmsOutput.show();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (dbmsOutput != null) {
                dbmsOutput.close();
            }
        }
    }
}
