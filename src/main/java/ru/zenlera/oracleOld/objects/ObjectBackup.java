/*
 * Records a backup of a database object in one of two forms: a pair of database revisions, or the
 * path of a file on disk. The type field tells which fields are set. Code outside the package gets
 * instances only through the two static factories, because the constructor is package-private.
 * getSource reads a file backup's text back so it can be run again.
 */
package ru.zenlera.oracleOld.objects;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ObjectBackup {

    private String backupDbRevision;
    private String currentDbRevision;
    private String backupFilePath;

    private BackupType type;

    ObjectBackup(){

    }

    /**
     * Leaves backupFilePath null, so toString gives the previous revision.
     */
    public static ObjectBackup newWithRevision(String previousRevision, String currentDbRevision){
        ObjectBackup backup = new ObjectBackup();
        backup.backupDbRevision = previousRevision;
        backup.currentDbRevision = currentDbRevision;
        backup.type = BackupType.REVISION;
        return backup;
    }

    /**
     * Leaves both revision fields null, so toString gives the path.
     */
    public static ObjectBackup newWithFile(String fileToBackUp){
        ObjectBackup backup = new ObjectBackup();
        backup.backupFilePath = fileToBackUp;
        backup.type = BackupType.FILE;
        return backup;
    }

    public String getBackupDbRevision() {
        return backupDbRevision;
    }

    public String getCurrentDbRevision() {
        return currentDbRevision;
    }

    public String getBackupFilePath() {
        return backupFilePath;
    }

    public BackupType getType() {
        return type;
    }

    @Override
    public String toString(){
        switch (type){
            case FILE:
                return backupFilePath;
            case REVISION:
                return backupDbRevision;
            default:
                return super.toString();
        }
    }

    /**
     * For FILE, the text of the backup file; a REVISION backup holds no text.
     */
    public String getSource() {
        if (type != BackupType.FILE) {
            return "";
        }
        try {
            // Decodes with the platform default charset, as new String(byte[]) does, which matches
            // the FileWriter that writes backup files. A read failure is rethrown unchecked.
            return new String(Files.readAllBytes(Paths.get(backupFilePath)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
