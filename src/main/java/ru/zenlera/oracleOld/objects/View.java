package ru.zenlera.oracleOld.objects;

/**
 * Inherits everything unchanged, including the no-argument constructor that leaves name null.
 */
public final class View extends SourceCodeObjectOLD {

}
