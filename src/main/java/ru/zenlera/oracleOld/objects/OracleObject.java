/*
 * Operations each deployable Oracle object offers: run its source against a connection, restore
 * it, and save a copy beforehand.
 */
package ru.zenlera.oracleOld.objects;

import java.io.IOException;

import ru.zenlera.oracleOld.DeployResultOLD;
import ru.zenlera.oracleOld.OracleConnectionOLD;

public interface OracleObject {
    DeployResultOLD deploy(OracleConnectionOLD conn);
    void rollback(OracleConnectionOLD conn);
    void backup(OracleConnectionOLD conn) throws IOException;
}
