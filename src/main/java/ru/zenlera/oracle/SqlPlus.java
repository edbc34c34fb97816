package ru.zenlera.oracle;

import ru.zenlera.oracleOld.SqlPlusOLD;

/**
 * Drives an SQL*Plus process through stdin, as SqlPlusOLD does.
 */
public class SqlPlus extends SqlPlusOLD {

    public SqlPlus(String user, String password, String executablePath) {
        super(user, password, executablePath);
    }
}
