package com.oblezo.android.engine.xmpp.db;

/**
 * One column of a table: its name, its Java type (String.class, Long.TYPE, Integer.TYPE, byte[].class)
 * and, when read from a row, its value.
 */
public final class RecordField {

    public final String name;
    public final Class type;
    public Object value;

    public RecordField(String name, Class type) {
        this.name = name;
        this.type = type;
    }
}
