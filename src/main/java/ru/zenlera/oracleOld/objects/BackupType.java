/*
 * Kinds of backup an ObjectBackup records: a database revision pair or a file on disk.
 */
package ru.zenlera.oracleOld.objects;

public enum BackupType {
    REVISION,
    FILE
}
