/*
 * Holds one statement cut from a .pck attachment: the attachment path, the id of the commit that
 * last changed the file (null if none was found), the schema and package name taken from the first
 * two parts of the file name, and the trimmed statement text; AttachedFile.getPackages builds one
 * per statement.
 */
package ru.zenlera.attachedfiles.objects;

/**
 * Оператор пакета из вложения СХЕМА.ИМЯ.pck
 */
public class PackageAttached {

    private String pathToFile;

    private String revision;

    private String schema;

    private String namePackage;

    private String sourceCode;

    public PackageAttached(String pathToFile, String revision, String schema, String namePackage, String sourceCode) {
        this.pathToFile = pathToFile;
        this.revision = revision;
        this.schema = schema;
        this.namePackage = namePackage;
        this.sourceCode = sourceCode;
    }

    public String getPathToFile() {
        return pathToFile;
    }

    public String getRevision() {
        return revision;
    }

    public String getSchema() {
        return schema;
    }

    public String getNamePackage() {
        return namePackage;
    }

    public String getSourceCode() {
        return sourceCode;
    }
}
