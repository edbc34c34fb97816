package ru.zenlera.oracle;

import ru.zenlera.oracleOld.UtilsOLD;

/**
 * SQL error printing and CLOB reading, shared with UtilsOLD.
 */
public class Utils extends UtilsOLD {
}
