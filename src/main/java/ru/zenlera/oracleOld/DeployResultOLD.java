/*
 * Outcome of one deploy step: done, failed or skipped.
 */
package ru.zenlera.oracleOld;

public enum DeployResultOLD {
    SUCCESS,
    FAIL,
    SKIPPED;
}
