package ru.zenlera.oracleOld.objects;

/**
 * Inherits everything but its type unchanged, including the no-argument constructor that leaves
 * name null.
 */
public final class View extends SourceCodeObjectOLD {
    {
        type = OracleObjType.VIEW;
    }
}
