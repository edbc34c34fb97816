package ru.zenlera.oracleOld.objects;

/**
 * An Oracle TYPE object. The class name clashes with the inherited type field, which holds
 * OracleObjType.TYPE.
 */
public final class Type extends SourceCodeObjectOLD {
    {
        type = OracleObjType.TYPE;
    }
}
