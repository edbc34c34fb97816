/*
 * Represents one database package whose deployable text is given at construction, and deploys it
 * through an OracleConnection by running that text as a single command. Reading the spec, body or
 * revision from the database is handed to the inherited SourceCodeObject helpers with the matching
 * object type string.
 */
package ru.zenlera.oracle.objects;

import java.sql.SQLException;

import ru.zenlera.oracle.DeployResult;
import ru.zenlera.oracle.OracleConnection;
import ru.zenlera.oracle.Utils;

public final class Package extends SourceCodeObject {
    private Boolean deploySpec = true;
    private Boolean deployBody = true;
    /**
     * Full DDL text to execute on deploy, as given to the constructor.
     */
    private String sourceGit;

    public Package(String name, String owner, String sourceGit) {
        super(name, owner);
        this.sourceGit = sourceGit;
    }

    public String getSpec(OracleConnection connection){
        return getSourceFromDB(connection, "package");
    }

    public String getBody(OracleConnection connection){
        return getSourceFromDB(connection, "package body");
    }

    public String getRevisionDB(OracleConnection connection){
        // The revision is read for the body type, not the spec.
        return getRevisionFromDB(connection, "package body");
    }

    public DeployResult deploy(OracleConnection connection) {
        DeployResult result = DeployResult.SUCCESS;

        try {
            // A match with the database copy reports SKIPPED without running anything; an
            // SQLException from the command is printed and turned into FAIL.
            if (specEqualsToDbVersion(connection))
                result = DeployResult.SKIPPED;
            else
                connection.commandToOracleNonQuery(sourceGit);
        } catch (SQLException e) {
            Utils.printSQLException(e);
            return DeployResult.FAIL;
        }
        return result;
    }

    private boolean specEqualsToDbVersion(OracleConnection connection) {
        return false;
    }

    private boolean bodyEqualsTodbVersion(OracleConnection connection) {
        return false;
    }
}
