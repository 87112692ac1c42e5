package com.oblezo.android.engine.xmpp.db;

import android.content.ContentValues;

import java.util.List;

/**
 * A row of a BaseTable. The table reads rows into new instances through newInstance and
 * applyFields, and writes them through toValues.
 */
public abstract class BaseRecord {

    /** The row's _id; 0 until the row is read. */
    public int id;

    public abstract BaseRecord newInstance();

    public abstract ContentValues toValues();

    /**
     * @param fields the row's columns, each RecordField holding its value
     */
    public abstract void applyFields(List fields);
}
