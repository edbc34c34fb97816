/*
 * Lists the Oracle object kinds this code handles, each paired with its lowercase caption as
 * Oracle spells it, such as "package body". The caption is passed to database calls. A static map,
 * filled once when the enum loads, turns a caption back into its constant.
 */
package ru.zenlera.oracleOld.objects;

import java.util.HashMap;
import java.util.Map;

public enum OracleObjType {

    OBJECT               ("object"),
    PACKAGE              ("package"),
    PACKAGE_BODY         ("package body"),
    TABLE                ("table"),
    TRIGGER              ("trigger"),
    INDEX                ("index"),
    GRANT                ("grant"),
    SYNONYM              ("synonym"),
    PROCEDURE            ("procedure"),
    FUNCTION             ("function"),
    TYPE                 ("type"),
    VIEW                 ("view"),
    MATERIALIZED_VIEW    ("materialized view"),
    SEQUENCE             ("sequence");

    private static final Map<String,OracleObjType> lookup
            = new HashMap<>();

    static {
        for(OracleObjType obType : OracleObjType.values())
            lookup.put(obType.getName(), obType);
    }

    private String caption;

    OracleObjType(String caption){
        this.caption = caption;
    }

    /**
     * The lookup is exact and case-sensitive: "package body" gives PACKAGE_BODY, while "PACKAGE
     * BODY" or an unknown caption gives null.
     */
    public static OracleObjType getByName(String caption){
        return lookup.get(caption);
    }

    public String getName(){
        return caption;
    }
}
