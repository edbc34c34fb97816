package ru.zenlera.oracleOld.objects;

/**
 * This class name clashes with OracleObjType.TYPE and the inherited type field, which are
 * unrelated.
 */
public final class Type extends SourceCodeObjectOLD {

}
