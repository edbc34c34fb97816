/*
 * A source-code object whose instance initializer sets its type to PROCEDURE and which inherits
 * all behaviour.
 */
package ru.zenlera.oracleOld.objects;

public final class Procedure extends SourceCodeObjectOLD {
    {
        type = OracleObjType.PROCEDURE;
    }
}
