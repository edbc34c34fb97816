/*
 * Models a PL/SQL object kept as source text and applies it to Oracle. Deploy runs the stored
 * source as one statement. Backup fetches the object's current source from the database into a
 * temporary .sql file and records it as a FILE backup, and rollback runs that file's text again.
 * The order is backup, deploy, then rollback, because rollback reads the backup field that only
 * backup or a setter fills. Objects are assembled through the generic Builder, which writes fields
 * straight into the instance it wraps.
 */
package ru.zenlera.oracleOld.objects;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.sql.Types;

import ru.zenlera.oracleOld.DeployResultOLD;
import ru.zenlera.oracleOld.OracleConnectionOLD;
import ru.zenlera.oracleOld.UtilsOLD;

public class SourceCodeObjectOLD extends AbstractOracleObject {

    /**
     * Each call string binds the function result to parameter 1, and owner, name and type caption
     * to parameters 2 to 4.
     */
    protected static final String GET_COMPILATION_ERROR_SQL =  "{ ? = call rias.rias_utl_recomp.get_error_text(?, ?, ?)}";
    protected static final String GET_SOURCE_CODE_SQL = "{ ? = call rias.rias_metadata.get_object_clob(?, ?, ?)}";
    /**
     * Both parameters go to LIKE, so a % or _ in name or owner acts as a wildcard.
     */
    protected static final String GET_OBJECT_TYPE_SQL = "select o.object_type, from all_objects o where o.object_name like ? and o.owner like ?";
    protected static final String GET_DB_REVISION_SQL = "{ ? = call rias.rias_catalog_util.get_database_obj_revision(?, ?, ?)}";

    protected String vcsRevision;
    protected String vcsPath;
    protected String revision;
    protected ObjectBackup backup;
    /**
     * The full DDL text that deploy sends as a single statement and that PackageOLD splits into
     * spec and body.
     */
    protected String source;

    protected SourceCodeObjectOLD(){

    }

    protected SourceCodeObjectOLD(String name, String owner){
        this.name = name;
        this.owner = owner;
        this.type = OracleObjType.OBJECT;
    }

    /**
     * Returns a builder over a plain object typed OBJECT. PackageOLD declares its own static
     * newBuilder, which hides this one.
     */
    public static SourceCodeObjectOLD.Builder<? extends SourceCodeObjectOLD, ? extends SourceCodeObjectOLD.Builder> newBuilder(String name, String owner){
        return new SourceCodeObjectOLD.Builder(new SourceCodeObjectOLD(name, owner));
    }

    /*
    * Setters
    */
    public static class Builder<R extends SourceCodeObjectOLD, B extends SourceCodeObjectOLD.Builder<R, B>> {

        /**
         * The object under construction. build returns this same instance, so setter calls made
         * after build still change it.
         */
        private final R sourceCodeObject;

        protected Builder(R sourceCodeObject) {
            this.sourceCodeObject = sourceCodeObject;
        }

        public B setVcsRevision(final String vcsRevision) {
            sourceCodeObject.vcsRevision = vcsRevision;
            // The unchecked cast lets chained calls keep the subclass builder type, such as
            // PackageOLD.Builder, as long as B is the builder's own class.
            return (B)this;
        }

        public B setVcsPath(final String vcsPath) {
            sourceCodeObject.vcsPath = vcsPath;
            return (B) this;
        }

        public B setRevision(final String revision) {
            sourceCodeObject.revision = revision;
            return (B)this;
        }

        public B setBackup(final ObjectBackup backup) {
            sourceCodeObject.backup = backup;
            return (B)this;
        }

        public B setSource(final String source) {
            sourceCodeObject.source = source;
            return (B)this;
        }

        public R build(){
            return sourceCodeObject;
        }

    }

    /*
     * Getters
     */


    public String getRevision() {
        return revision;
    }

    public ObjectBackup getBackup() {
        return backup;
    }

    public void setBackup(ObjectBackup backup){
        this.backup = backup;
    }

    public String getVcspath() {
        return vcsPath;
    }

    public String getVcsRevision() {
        return vcsRevision;
    }

    /**
     * Returns SKIPPED without touching the database when equalsToDbVersion is true. Otherwise a
     * SQLException is printed and becomes FAIL rather than propagating.
     */
    public DeployResultOLD deploy(OracleConnectionOLD conn) {
        try {
            if(equalsToDbVersion()){
                return DeployResultOLD.SKIPPED;
            }
            else {
                conn.commandToOracleNonQuery(source);
            }
        } catch (SQLException e) {
            UtilsOLD.printSQLException(e);
            return DeployResultOLD.FAIL;
        }
        return DeployResultOLD.SUCCESS;
    }

    /**
     * Passes owner, name and the lowercase type caption exactly as held. On SQLException it
     * returns a readable message in place of the error text instead of throwing.
     */
    public String getCompilationError(OracleConnectionOLD conn){
        try {
            conn.checkConnection();
            CallableStatement cStmnt = conn.getConnection().prepareCall(GET_COMPILATION_ERROR_SQL);
            cStmnt.registerOutParameter(1, Types.CLOB);
            cStmnt.setString(2, owner);
            cStmnt.setString(3, name);
            cStmnt.setString(4, type.getName());
            cStmnt.execute();
            String error = UtilsOLD.clobToString(cStmnt.getClob(1));
            cStmnt.close();
            return error;
        } catch (SQLException e) {
            UtilsOLD.printSQLException(e);
            return String.format("Can't get an error for object %s in schema %s!", name, owner);
        }
    }

    protected boolean equalsToDbVersion() {

        return false;
    }

    /**
     * Prefixes CREATE OR REPLACE so the fetched text can be run as DDL. An empty result stays
     * empty, and a SQLException yields null.
     */
    protected String getSourceFromDB(OracleConnectionOLD conn) {
        try {
            conn.checkConnection();
            CallableStatement cStmnt = conn.getConnection().prepareCall(GET_SOURCE_CODE_SQL);
            cStmnt.registerOutParameter(1, Types.CLOB);
            cStmnt.setString(2, owner);
            cStmnt.setString(3, name);
            System.out.println(getType(conn));
            cStmnt.setString(4, type.getName());
            cStmnt.execute();
            String source = UtilsOLD.clobToString(cStmnt.getClob(1));
            cStmnt.close();
            if(!source.isEmpty()) {
                source = "CREATE OR REPLACE " + source;
            }
            return source;
        } catch (SQLException e) {
            UtilsOLD.printSQLException(e);
            return null;
        }
    }

    /**
     * Unlike the other lookups, this one upper-cases its arguments, so "package body" becomes
     * "PACKAGE BODY". A SQL NULL result reads as 0 through getInt and is returned as "0", and a
     * SQLException gives null.
     */
    protected String getRevisionFromDB(OracleConnectionOLD conn) {
        try {
            conn.checkConnection();
            CallableStatement cStmnt = conn.getConnection().prepareCall(GET_DB_REVISION_SQL);
            cStmnt.registerOutParameter(1, Types.INTEGER);
            cStmnt.setString(2, owner.toUpperCase());
            cStmnt.setString(3, name.toUpperCase());
            cStmnt.setString(4, type.getName().toUpperCase());
            cStmnt.execute();
            int rev = cStmnt.getInt(1);
            cStmnt.close();
            return String.valueOf(rev);
        } catch (SQLException e) {
            UtilsOLD.printSQLException(e);
            return null;
        }

    }

    protected String getType(OracleConnectionOLD conn){
        try {
            conn.checkConnection();
            PreparedStatement stmnt = conn.getConnection().prepareStatement(GET_OBJECT_TYPE_SQL);
            stmnt.setString(1, name);
            stmnt.setString(2, owner);
            ResultSet result = stmnt.executeQuery();
            String type = "";
            // When several rows match the LIKE patterns, each one overwrites type, so the last row
            // read wins. With no rows, the result stays an empty string.
            while(result.next()){
                type = result.getString("object_type");
            }
            stmnt.close();
            return type;
        } catch (SQLException e) {
            UtilsOLD.printSQLException(e);
            return String.format("Can not get type for object %s in schema %s", name, owner);
        }

    }


    @Override
    public void backup(OracleConnectionOLD conn) throws IOException {
        String backupRevision = null;

        // The prefix is always at least four characters, which meets createTempFile's minimum of
        // three. A name P gives a file like P_bck<digits>.sql.
        File backUpFileTemp = File.createTempFile(
                String.format("%s_bck", name),
                ".sql"
                );
        BufferedWriter bw = new BufferedWriter(new FileWriter(backUpFileTemp));
        try {
            bw.write(getSourceFromDB(conn));
            System.out.println(getSourceFromDB(conn));
        } finally {
            bw.close();
        }
        // The backup is replaced only after the file is written and closed, so a failure above
        // leaves the earlier backup in place.
        backup = ObjectBackup.newWithFile(backUpFileTemp.getAbsolutePath());
    }

    @Override
    public void rollback(OracleConnectionOLD conn){
        try {
            // getSource returns an empty string for a REVISION backup, so only a FILE backup
            // carries source to run. A SQLException is printed and not rethrown.
            String backUpSource = backup.getSource();
            conn.commandToOracleNonQuery(backUpSource);
        } catch (SQLException e) {
            UtilsOLD.printSQLException(e);
        }
    }
}
