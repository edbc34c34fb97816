/*
 * Base holder for a named schema object that reads its source text, compilation errors and
 * revision number from the database by calling stored functions. Each read checks the connection,
 * binds owner, name and type to a callable statement, reads the single OUT value and closes the
 * statement. Subclasses pass the object type string, such as "package body". On SQLException the
 * error is printed and a fallback is returned instead of throwing.
 */
package ru.zenlera.oracle.objects;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import ru.zenlera.oracle.OracleConnection;
import ru.zenlera.oracle.Utils;
import ru.zenlera.oracleOld.OracleConnectionOLD;
import ru.zenlera.oracleOld.UtilsOLD;
import ru.zenlera.oracleOld.objects.ObjectBackup;

public class SourceCodeObject {
    /**
     * All three callable templates bind the OUT result at position 1, then owner, name and type at
     * 2 to 4.
     */
    protected static final String GET_COMPILATION_ERROR_SQL = "{ ? = call rias.rias_utl_recomp.get_error_text(?, ?, ?)}";
    protected static final String GET_SOURCE_CODE_SQL = "{ ? = call rias.rias_metadata.get_object_clob(?, ?, ?)}";
    protected static final String GET_OBJECT_TYPE_SQL =
            "select o.object_type, from all_objects o where o.object_name like \"%s\" and o.owner like " +
                    "\"%s\"";
    protected static final String GET_DB_REVISION_SQL = "{ ? = call rias.rias_catalog_util.get_database_obj_revision(?, ?, ?)}";

    protected String name;
    protected String owner;
    protected String type;
    protected String vcsRevision;
    protected String vcsPath;
    protected String revision;
    protected ObjectBackup backup;
    protected String source;

    protected SourceCodeObject() {
    }

    public SourceCodeObject(String name, String owner) {
        this.name = name;
        this.owner = owner;
    }

    /**
     * Uses the type field set on this object rather than a parameter. On failure it returns a
     * readable message, not null, so callers can print the result directly.
     */
    public String getCompilationError(OracleConnectionOLD connection) {
        try {
            connection.checkConnection();
            CallableStatement cStmnt =
                    connection.getConnection().prepareCall(GET_COMPILATION_ERROR_SQL);
            cStmnt.registerOutParameter(1, Types.CLOB);
            cStmnt.setString(2, owner);
            cStmnt.setString(3, name);
            cStmnt.setString(4, type);

            cStmnt.execute();

            String error = Utils.clobToString(cStmnt.getClob(1));
            cStmnt.close();
            return error;
        } catch (SQLException e) {
            Utils.printSQLException(e);
            return String.format("Can't get an error for object %s in schema %s!", name, owner);
        }
    }

    protected boolean equalsToDbVersion() {
        return false;
    }

    /**
     * Returns null when the call fails. A non-empty result gets a CREATE OR REPLACE prefix so the
     * text can be run as DDL again; an empty result is returned unchanged.
     */
    protected String getSourceFromDB(OracleConnection connection, String type) {
        try {
            connection.checkConnection();
            CallableStatement cStmnt =
                    connection.getConnection().prepareCall(GET_SOURCE_CODE_SQL);
            cStmnt.registerOutParameter(1, Types.CLOB);
            cStmnt.setString(2, owner);
            cStmnt.setString(3, name);
            cStmnt.setString(4, type);

            cStmnt.execute();
            String source = Utils.clobToString(cStmnt.getClob(1));
            cStmnt.close();
            if (!source.isEmpty())
                source = "CREATE OR REPLACE " + source;
            return source;
        } catch (SQLException e) {
            Utils.printSQLException(e);
            return null;
        }
    }

    /**
     * Owner and name are upper-cased here but passed as given when reading source. The integer
     * result is returned as text, for example 42 becomes "42"; JDBC getInt yields 0 for SQL NULL,
     * so a missing revision becomes "0". Returns null when the call fails.
     */
    protected String getRevisionFromDB(OracleConnection connection, String type) {
        try {
            connection.checkConnection();
            CallableStatement cStmnt =
                    connection.getConnection().prepareCall(GET_DB_REVISION_SQL);
            cStmnt.registerOutParameter(1, Types.INTEGER);
            cStmnt.setString(2, owner.toUpperCase());
            cStmnt.setString(3, name.toUpperCase());
            cStmnt.setString(4, type);

            cStmnt.execute();
            int rev = cStmnt.getInt(1);
            cStmnt.close();
            return String.valueOf(rev);
        } catch (SQLException e) {
            UtilsOLD.printSQLException(e);
            return null;
        }
    }
}
