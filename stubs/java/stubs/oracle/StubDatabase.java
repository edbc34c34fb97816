package stubs.oracle;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialClob;

/**
 * Part of the Oracle Database stand-in (see StubDriver): the server's state, kept in memory and
 * shared by all connections of the JVM, and the answers to the statements that the project sends.
 * It stores the objects created through it (packages, views...), keyed by upper-cased owner, name
 * and type, each with its text and a revision that counts its creations; and for each session its
 * client identifier, current schema and DBMS_OUTPUT lines. It takes no locks, so no session ever blocks another.
 * Any statement it does not know fails, as on a server.
 */
final class StubDatabase {
    private static final Object[] NONE = {};
    private static final int CASE = Pattern.CASE_INSENSITIVE;
    private static final Pattern CALL = Pattern.compile("^\\{?\\s*(\\?\\s*=\\s*)?call\\s+([\\w.$#]+)", CASE);
    private static final Pattern ALTER_SESSION = Pattern.compile("^alter\\s+session\\s+set\\s+current_schema\\s*=\\s*(\\w+)$", CASE);
    private static final Pattern CREATE_OBJECT = Pattern.compile("^create\\s+or\\s+replace\\s+((\\w+(?:\\s+body)?)\\s+(?:(\\w+)\\.)?(\\w+))", CASE);
    private static final Pattern BLOCK = Pattern.compile("^(begin|declare)\\b", CASE);
    private static final Pattern PUT_LINE = Pattern.compile("dbms_output\\.put_line\\s*\\(\\s*'((?:[^']|'')*)'\\s*\\)", CASE);
    private static final Pattern SIMPLE_SQL_NAME = Pattern.compile("[A-Za-z][\\w$#]*");
    private static final String PACKAGE = "PACKAGE";
    private static final String PACKAGE_BODY = "PACKAGE BODY";

    private static final Map<List<String>, StoredObject> OBJECTS = new LinkedHashMap<>();
    private static final List<Session> SESSIONS = new ArrayList<>();
    private static int lastSid;

    private StubDatabase() {
    }

    static final class Session {
        final int sid = ++lastSid;
        final String serial = "1";
        final Deque<String> output = new ArrayDeque<>();
        String identifier;
        String schema;
        boolean outputEnabled;
        boolean closed;
    }

    private static final class StoredObject {
        String text;
        int revision;
    }

    static synchronized Session open(String user) {
        Session session = new Session();
        session.schema = user.toUpperCase(Locale.ROOT);
        SESSIONS.add(session);
        return session;
    }

    static synchronized void close(Session session) {
        session.closed = true;
        SESSIONS.remove(session);
    }

    /**
     * Runs one statement with its bound values in index order.
     *
     * @return the out values in the order of the out parameters; rows are lists of maps
     */
    static synchronized Object[] execute(Session session, String sql, List<Object> args) throws SQLException {
        if (session.closed) {
            throw new SQLException("ORA-00028: your session has been killed", "61000", 28);
        }
        String statement = sql.trim();
        Matcher matcher;
        if ((matcher = CALL.matcher(statement)).find()) {
            return call(session, matcher.group(2).toLowerCase(Locale.ROOT), args);
        } else if ((matcher = ALTER_SESSION.matcher(statement)).find()) {
            session.schema = matcher.group(1).toUpperCase(Locale.ROOT);
        } else if ((matcher = CREATE_OBJECT.matcher(statement)).find()) {
            String owner = matcher.group(3) == null ? session.schema : matcher.group(3);
            String type = matcher.group(2).replaceAll("\\s+", " ");
            StoredObject object = OBJECTS.computeIfAbsent(key(owner, matcher.group(4), type), k -> new StoredObject());
            object.text = statement.substring(matcher.start(1));
            object.revision++;
        } else if (BLOCK.matcher(statement).find()) {
            block(session, statement, args);
        } else if (statement.toLowerCase(Locale.ROOT).contains(" from v$session ")) {
            // The rows of blockingSessions(): none.
            return new Object[]{Collections.emptyList()};
        } else {
            throw unknown(statement);
        }
        return NONE;
    }

    private static Object[] call(Session session, String name, List<Object> args) throws SQLException {
        switch (name) {
            case "dbms_session.set_identifier":
                session.identifier = (String) args.get(0);
                return NONE;
            case "dbms_output.get_line":
                String line = session.output.poll();
                return new Object[]{line, line == null ? 1 : 0};
            case "rias.rias_metadata.get_object_clob":
                StoredObject source = OBJECTS.get(key(args));
                return new Object[]{source == null ? null : new SerialClob(source.text.toCharArray())};
            case "rias.rias_catalog_util.get_database_obj_revision":
                StoredObject revised = OBJECTS.get(key(args));
                return new Object[]{revised == null ? null : revised.revision};
            case "rias.rias_utl_recomp.get_error_text":
                String error = errorText(args);
                return new Object[]{error == null ? null : new SerialClob(error.toCharArray())};
            case "rias.rias_utl_recomp.get_invalid_obj_errors":
                return new Object[]{invalidObjectRows(((String) args.get(0)).toUpperCase(Locale.ROOT))};
            case "rias.rias_utl_recomp.validate_schema":
                // Nothing that it holds invalid can compile: a missing spec stays missing.
                return NONE;
            case "rias.autodeployer_support.get_blocks_cnt_new":
                return new Object[]{blockingSessions().size()};
            case "rias.autodeployer_support.kill_blocks":
            case "rias.autodeployer_support.kill_7_stream_blocks":
                List<Session> blocking = blockingSessions();
                blocking.forEach(StubDatabase::close);
                return new Object[]{String.format("Sessions killed: %d", blocking.size())};
            case "rias.rias_kill_session":
                kill((String) args.get(0), (String) args.get(1));
                return NONE;
            case "control_example_start.control_example_check_deps":
                return new Object[]{dependants(session.schema, (String) args.get(0))};
            default:
                throw unknown(name);
        }
    }

    /**
     * An anonymous block: the schema switch of OracleConnection.alterSession, DBMS_OUTPUT.ENABLE,
     * and the DBMS_OUTPUT.PUT_LINE literals are carried out; the rest is accepted.
     */
    private static void block(Session session, String block, List<Object> args) throws SQLException {
        String lower = block.toLowerCase(Locale.ROOT);
        if (lower.contains("current_schema")) {
            String schema = (String) args.get(0);
            if (!SIMPLE_SQL_NAME.matcher(schema).matches()) {
                throw new SQLException("ORA-44003: invalid SQL name", "99999", 44003);
            }
            session.schema = schema.toUpperCase(Locale.ROOT);
        }
        if (lower.contains("dbms_output.enable")) {
            session.outputEnabled = true;
        }
        Matcher putLine = PUT_LINE.matcher(block);
        while (putLine.find() && session.outputEnabled) {
            session.output.add(putLine.group(1).replace("''", "'"));
        }
    }

    /**
     * A package body stored without the package spec of its owner and name does not compile. A
     * null type stands for any type.
     */
    private static String errorText(List<Object> args) {
        List<String> wanted = key(args);
        for (List<String> stored : OBJECTS.keySet()) {
            if (stored.subList(0, 2).equals(wanted.subList(0, 2)) && invalid(stored)
                    && (wanted.get(2) == null || stored.get(2).equals(wanted.get(2)))) {
                return String.format("PLS-00304: cannot compile body of '%s' without its specification", stored.get(1));
            }
        }
        return null;
    }

    private static boolean invalid(List<String> stored) {
        return stored.get(2).equals(PACKAGE_BODY) && !OBJECTS.containsKey(key(stored.get(0), stored.get(1), PACKAGE));
    }

    private static List<Map<String, Object>> invalidObjectRows(String schema) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (List<String> stored : OBJECTS.keySet()) {
            if (stored.get(0).equals(schema) && invalid(stored)) {
                rows.add(Collections.singletonMap("OBJECT_NAME", stored.get(1)));
            }
        }
        return rows;
    }

    /**
     * The names of the other objects of schema whose text names packageName, or NULL.
     */
    private static String dependants(String schema, String packageName) {
        Pattern named = Pattern.compile("\\b" + Pattern.quote(packageName) + "\\b", CASE);
        Set<String> names = new TreeSet<>();
        for (Map.Entry<List<String>, StoredObject> stored : OBJECTS.entrySet()) {
            String name = stored.getKey().get(1);
            if (stored.getKey().get(0).equals(schema) && !name.equalsIgnoreCase(packageName)
                    && named.matcher(stored.getValue().text).find()) {
                names.add(name);
            }
        }
        return names.isEmpty() ? null : String.join(", ", names);
    }

    /**
     * The sessions that block another; with no locks taken, none.
     */
    private static List<Session> blockingSessions() {
        return Collections.emptyList();
    }

    private static void kill(String sid, String serial) throws SQLException {
        for (Session session : SESSIONS) {
            if (String.valueOf(session.sid).equals(sid) && session.serial.equals(serial)) {
                close(session);
                return;
            }
        }
        throw new SQLException("ORA-00030: User session ID does not exist.", "99999", 30);
    }

    private static List<String> key(List<Object> args) {
        return key((String) args.get(0), (String) args.get(1), (String) args.get(2));
    }

    private static List<String> key(String owner, String name, String type) {
        return Arrays.asList(owner.toUpperCase(Locale.ROOT), name.toUpperCase(Locale.ROOT),
                type == null ? null : type.toUpperCase(Locale.ROOT));
    }

    private static SQLException unknown(String statement) {
        return new SQLException("ORA-00900: invalid SQL statement: " + statement, "42000", 900);
    }
}
