/*
 * Builds JDBC connections, statements and result sets as dynamic proxies that pass SQL to
 * StubDatabase and throw SQLFeatureNotSupportedException for calls they don't handle.
 */
package stubs.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the Oracle Database stand-in (see StubDriver): the JDBC connection, statement and
 * result set objects, with only the calls that the project makes. Each statement hands its SQL
 * and its bound values to StubDatabase.
 */
final class StubJdbc {

    private StubJdbc() {
    }

    static Connection connection(StubDatabase.Session session) {
        return proxy(Connection.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "createStatement":
                    return statement(session, null);
                case "prepareStatement":
                case "prepareCall":
                    return statement(session, (String) args[0]);
                case "isValid":
                    // Ignores the timeout argument and only reports whether the session is open,
                    // unlike JDBC, which throws for a negative timeout.
                    return !session.closed;
                case "isClosed":
                    return session.closed;
                case "close":
                    StubDatabase.close(session);
                    return null;
                default:
                    return unsupported(proxy, method, args);
            }
        });
    }

    /**
     * A statement, prepared with sql or given its SQL at execute. Out values come back in the
     * order of the call's out parameters, from index 1.
     */
    private static CallableStatement statement(StubDatabase.Session session, String sql) {
        Map<Integer, Object> in = new TreeMap<>();
        Map<Integer, Object> out = new HashMap<>();
        return proxy(CallableStatement.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "setString":
                case "setInt":
                    in.put((Integer) args[0], args[1]);
                    return null;
                case "registerOutParameter":
                // Both do nothing here, so out types are never recorded and a closed statement
                // still executes, unlike JDBC, which throws on a closed statement.
                case "close":
                    return null;
                case "execute":
                case "executeQuery":
                    Object[] values = StubDatabase.execute(session, args == null ? sql : (String) args[0],
                            new ArrayList<>(in.values()));
                    out.clear();
                    for (int i = 0; i < values.length; i++) {
                        out.put(i + 1, values[i]);
                    }
                    // Always returns false, unlike JDBC, where true means the first result is a
                    // result set.
                    return method.getName().equals("execute") ? (Object) false : get(out, 1);
                case "getString":
                    return out.get(args[0]) == null ? null : out.get(args[0]).toString();
                case "getInt":
                    return out.get(args[0]) == null ? 0 : ((Number) out.get(args[0])).intValue();
                case "getClob":
                case "getObject":
                    return get(out, (Integer) args[0]);
                default:
                    return unsupported(proxy, method, args);
            }
        });
    }

    /**
     * An out value; a list of rows comes back as a result set.
     */
    @SuppressWarnings("unchecked")
    private static Object get(Map<Integer, Object> out, int index) {
        Object value = out.get(index);
        return value instanceof List ? resultSet((List<Map<String, Object>>) value) : value;
    }

    private static ResultSet resultSet(List<Map<String, Object>> rows) {
        Iterator<Map<String, Object>> iterator = rows.iterator();
        Object[] row = {null};
        return proxy(ResultSet.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "next":
                    row[0] = iterator.hasNext() ? iterator.next() : null;
                    return row[0] != null;
                case "getString":
                    Object value = ((Map<?, ?>) row[0]).get(((String) args[0]).toUpperCase(Locale.ROOT));
                    return value == null ? null : value.toString();
                case "close":
                    return null;
                default:
                    return unsupported(proxy, method, args);
            }
        });
    }

    private static Object unsupported(Object proxy, Method method, Object[] args) throws SQLFeatureNotSupportedException {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return proxy.getClass().getInterfaces()[0].getSimpleName() + " of the Oracle stand-in";
            default:
                throw new SQLFeatureNotSupportedException("The Oracle stand-in does not support " + method.getName());
        }
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(StubJdbc.class.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
