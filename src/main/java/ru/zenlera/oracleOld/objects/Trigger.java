/*
 * A source-code object whose instance initializer sets its type to TRIGGER and which inherits all
 * behaviour.
 */
package ru.zenlera.oracleOld.objects;

public final class Trigger extends SourceCodeObjectOLD {
    {
        type = OracleObjType.TRIGGER;
    }
}
