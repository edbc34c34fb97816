package ru.zenlera.oracle;

/**
 * Outcome of one deploy step.
 */
public enum DeployResult {
    SUCCESS,
    FAIL,
    SKIPPED;
}
