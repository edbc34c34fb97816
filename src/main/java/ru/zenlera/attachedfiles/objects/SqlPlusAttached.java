/*
 * Carries the absolute path of a .sql attachment inside the deploy work tree, as AttachedFile
 * builds it.
 */
package ru.zenlera.attachedfiles.objects;

/**
 * Скрипт sqlplus из вложения .sql
 */
public class SqlPlusAttached {

    private String fullPathToAttached;

    public SqlPlusAttached(String fullPathToAttached) {
        this.fullPathToAttached = fullPathToAttached;
    }

    public String getFullPathToAttached() {
        return fullPathToAttached;
    }
}
