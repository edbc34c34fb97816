package ru.zenlera.oracleOld.objects;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.zenlera.oracleOld.DeployResultOLD;
import ru.zenlera.oracleOld.OracleConnectionOLD;
import ru.zenlera.oracleOld.UtilsOLD;

public final class PackageOLD extends SourceCodeObjectOLD {

    /**
     * Case-insensitive match for "create or replace <type> body <name> ... end <word>;". The greedy
     * middle runs to the last "end <word>" in the source, and its ";" is kept.
     */
    public static final String PACKAGE_BODY_REGEXP = "create" +
            "(\\s|\\t|\\r)+or(\\s|\\t|\\r)+replace(\\s|\\t|\\r)+" +
            "(?<type>\\w+)(\\s|\\t|\\r)+body(\\s|\\t|\\r)+(?<pckgname>\\w+)" +
            "(\\s|\\t|\\r)+(.|\\s|\\t|\\r)*end(\\s|\\t|\\r)+\\w+;?";

    /**
     * Same shape without the "body" keyword, but the reluctant middle stops at the first
     * "end <word>", so a source holding the spec and then the body gives the spec alone. The type
     * and pckgname groups capture the keyword and the name.
     */
    public static final String PACKAGE_SPEC_REGEXP = "create(\\s|\\t|\\r)+or(\\s|\\t|\\r)+replace(\\s" +
            "|\\t|\\r)+(?<type>\\w+)(\\s|\\t|\\r)+(?<pckgname>\\w+)" +
            "(\\s|\\t|\\r)+(.|\\s|\\t|\\r)*?end(\\s|\\t|\\r)+\\w+;?";


    private Boolean deploySpec = true;
    private Boolean deployBody = true;

    private PackageOLD(String name, String owner) {
        super(name, owner);
        this.type = OracleObjType.PACKAGE_BODY;
    }

    public static PackageOLD.Builder newBuilder(String name, String owner){
        return new PackageOLD.Builder(new PackageOLD(name, owner));
    }

    /**
     * The builder writes straight into the instance it wraps. build returns that same instance, so
     * setter calls after build still change it.
     */
    public static final class Builder extends SourceCodeObjectOLD.Builder<PackageOLD, PackageOLD.Builder> {

        private final PackageOLD aPackage;

        public Builder(final PackageOLD aPackage) {
            super(aPackage);
            this.aPackage = aPackage;
        }

        public Builder setDeploySpec(Boolean deploySpec) {
            aPackage.deploySpec = deploySpec;
            return this;
        }

        public Builder setDeployBody(Boolean deployBody) {
            aPackage.deployBody = deployBody;
            return this;
        }

        @Override
        public PackageOLD build(){
            return aPackage;
        }
    }


    public String getSpec(){
        Pattern specPattern = Pattern.compile(PACKAGE_SPEC_REGEXP, Pattern.CASE_INSENSITIVE);
        Matcher specMatcher = specPattern.matcher(source);
        // Returns an empty string when nothing matches.
        if(specMatcher.find()){
            return specMatcher.group();
        }
        else {
            return "";
        }
    }

    public String getBody() {
        Pattern bodyPattern = Pattern.compile(PACKAGE_BODY_REGEXP, Pattern.CASE_INSENSITIVE);
        // For "create or replace package body p is begin null; end p;" the match ends with the
        // trailing semicolon, which PL/SQL needs to compile.
        Matcher bodyMatcher = bodyPattern.matcher(source);
        if(bodyMatcher.find()){
            return bodyMatcher.group();
        }
        else {
            return "";
        }
    }

    @Override
    public DeployResultOLD deploy(OracleConnectionOLD conn) {
            // Starts as SUCCESS. If either half equals the database version, the result becomes
            // SKIPPED even when the other half was executed.
            DeployResultOLD deployResult = DeployResultOLD.SUCCESS;
        try {
            if(specEqualsToDbVersion(conn)){
                deployResult = DeployResultOLD.SKIPPED;
            }
            else {
                    conn.commandToOracleNonQuery(getSpec());
            }
            if(bodyEqualsTodbVersion(conn)){
                deployResult = DeployResultOLD.SKIPPED;
            }
            else {
                conn.commandToOracleNonQuery(getBody());
            }
            return deployResult;
        } catch (SQLException e) {
            UtilsOLD.printSQLException(e);
            return DeployResultOLD.FAIL;
        }
    }

    private boolean bodyEqualsTodbVersion(OracleConnectionOLD conn) {
        return false;
    }

    private boolean specEqualsToDbVersion(OracleConnectionOLD conn) {
       return false;
    }
}
