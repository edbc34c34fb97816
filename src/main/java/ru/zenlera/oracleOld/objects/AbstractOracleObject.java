/*
 * Base class for Oracle objects that holds the name, owner and object type that subclasses share.
 * Deploy, rollback and backup each throw UnsupportedOperationException here, so a subclass must
 * override every operation it supports.
 */
package ru.zenlera.oracleOld.objects;

import java.io.IOException;

import ru.zenlera.oracleOld.DeployResultOLD;
import ru.zenlera.oracleOld.OracleConnectionOLD;

public abstract class AbstractOracleObject implements OracleObject {
    protected String name;
    protected String owner;
    protected OracleObjType type;

    public DeployResultOLD deploy(OracleConnectionOLD conn) {
        throw new UnsupportedOperationException("This type of oracle object can not be deployed!");
    }

    public void rollback(OracleConnectionOLD conn) {
        throw new UnsupportedOperationException("This type of oracle object can not be rolled back!");
    }

    public void backup(OracleConnectionOLD conn) throws IOException {
        throw new UnsupportedOperationException("This type of oracle object can not be backed up!");
    }
}
