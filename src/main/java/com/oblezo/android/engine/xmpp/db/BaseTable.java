package com.oblezo.android.engine.xmpp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblezo.android.infra.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base of the app's local tables, all in one SQLite database. A table is named after its class and
 * made, from getColumns, the first time it is used. Every table has the columns _id and LOCAL_JID
 * before its own.
 *
 * A selection is a StringBuilder of conditions that appendCondition writes with "?" in place of
 * each value; the values stay beside the builder and are bound when the selection is run.
 */
public abstract class BaseTable {

    private static final String DATABASE_NAME = "pico.db";

    /** The local user's JID, written in LOCAL_JID. */
    public static String userId;

    private static final Map<StringBuilder, List<String>> selectionArgs =
            Collections.synchronizedMap(new WeakHashMap<StringBuilder, List<String>>());

    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private static final Set<String> createdTables = new HashSet<String>();

    protected BaseTable() {
    }

    public String getTableName() {
        return getClass().getSimpleName();
    }

    /**
     * The table's columns. Subclasses add theirs to the list that this returns.
     */
    public List getColumns() {
        List columns = new ArrayList();
        columns.add(new RecordField("_id", Integer.TYPE));
        columns.add(new RecordField("LOCAL_JID", String.class));
        return columns;
    }

    public final StringBuilder newSelection() {
        return new StringBuilder();
    }

    /**
     * Appends "column = ?" (or "!=") to the selection, after AND when and is set and OR otherwise. A
     * null value gives IS NULL (or IS NOT NULL).
     *
     * @return the selection
     */
    public static StringBuilder appendCondition(StringBuilder selection, boolean and, String column,
            boolean equals, String value) {
        if (selection.length() > 0) {
            selection.append(and ? " AND " : " OR ");
        }
        selection.append(column);
        if (value == null) {
            selection.append(equals ? " IS NULL" : " IS NOT NULL");
        } else {
            selection.append(equals ? " = ?" : " != ?");
            synchronized (selectionArgs) {
                List<String> args = selectionArgs.get(selection);
                if (args == null) {
                    args = new ArrayList<String>();
                    selectionArgs.put(selection, args);
                }
                args.add(value);
            }
        }
        return selection;
    }

    private static String where(StringBuilder selection) {
        return (selection == null || selection.length() == 0) ? null : selection.toString();
    }

    private static String[] args(StringBuilder selection) {
        List<String> args = selection == null ? null : selectionArgs.get(selection);
        return args == null ? null : args.toArray(new String[args.size()]);
    }

    /**
     * The database, opened on the app's current context, with this table made.
     */
    protected final SQLiteDatabase getDatabase() {
        SQLiteDatabase db;
        synchronized (BaseTable.class) {
            Context context = AppContext.getContext();
            if (helper == null || helperContext != context) {
                if (helper != null) {
                    helper.close();
                }
                helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
                helperContext = context;
                createdTables.clear();
            }
            db = helper.getWritableDatabase();
            String table = getTableName();
            if (!createdTables.contains(table)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
                Iterator i = getColumns().iterator();
                while (i.hasNext()) {
                    RecordField field = (RecordField) i.next();
                    sql.append(field.name);
                    if (field.name.equals("_id")) {
                        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                    } else if (field.type == String.class) {
                        sql.append(" TEXT");
                    } else if (field.type == byte[].class) {
                        sql.append(" BLOB");
                    } else {
                        sql.append(" INTEGER");
                    }
                    sql.append(i.hasNext() ? ", " : ")");
                }
                db.execSQL(sql.toString());
                createdTables.add(table);
            }
        }
        return db;
    }

    /**
     * Opens the table before an update; the reason is not kept.
     */
    protected final void prepareUpdate(String reason) {
        getDatabase();
    }

    public final Cursor query(StringBuilder selection, String orderBy, String[] columns) {
        return getDatabase().query(getTableName(), columns, where(selection), args(selection), null, null,
                orderBy);
    }

    /**
     * Adds the column's value of every matching row to values.
     */
    public final void queryColumn(String column, List values, StringBuilder selection, String orderBy) {
        Cursor cursor = query(selection, orderBy, new String[] { column });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    private List readRow(Cursor cursor) {
        List fields = getColumns();
        Iterator i = fields.iterator();
        while (i.hasNext()) {
            RecordField field = (RecordField) i.next();
            int index = cursor.getColumnIndex(field.name);
            if (index < 0 || cursor.isNull(index)) {
                field.value = null;
            } else if (field.type == String.class) {
                field.value = cursor.getString(index);
            } else if (field.type == byte[].class) {
                field.value = cursor.getBlob(index);
            } else if (field.type == Long.TYPE || field.type == Long.class) {
                field.value = Long.valueOf(cursor.getLong(index));
            } else {
                field.value = Integer.valueOf(cursor.getInt(index));
            }
        }
        return fields;
    }

    /**
     * Adds a record, made by template.newInstance, for every matching row.
     */
    public final void queryList(BaseRecord template, List records, StringBuilder selection) {
        queryList(template, records, selection, null);
    }

    public final void queryList(BaseRecord template, List records, StringBuilder selection, String orderBy) {
        Cursor cursor = query(selection, orderBy, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BaseRecord record = template.newInstance();
                record.applyFields(readRow(cursor));
                records.add(record);
            }
            cursor.close();
        }
    }

    /**
     * Fills record from the first matching row; leaves it as it is when no row matches.
     */
    public final void queryOne(BaseRecord record, StringBuilder selection) {
        queryOne(record, selection, null);
    }

    public final void queryOne(BaseRecord record, StringBuilder selection, String orderBy) {
        Cursor cursor = query(selection, orderBy, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                record.applyFields(readRow(cursor));
            }
            cursor.close();
        }
    }

    public final boolean exists(StringBuilder selection) {
        Cursor cursor = query(selection, null, new String[] { "_id" });
        boolean found = false;
        if (cursor != null) {
            found = cursor.moveToFirst();
            cursor.close();
        }
        return found;
    }

    public final long insert(ContentValues values) {
        return getDatabase().insert(getTableName(), null, values);
    }

    /**
     * Inserts all records in one transaction.
     */
    public final void insertAll(List records) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Iterator i = records.iterator();
            while (i.hasNext()) {
                db.insert(getTableName(), null, ((BaseRecord) i.next()).toValues());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts values unless a row matches the selection.
     *
     * @return true when a row was inserted
     */
    public final boolean insertIfAbsent(ContentValues values, StringBuilder selection) {
        if (exists(selection)) {
            return false;
        }
        return insert(values) != -1L;
    }

    /**
     * Updates the rows that match the selection with the record, or inserts it when none does.
     */
    public final void upsert(BaseRecord record, StringBuilder selection) {
        ContentValues values = record.toValues();
        if (updateWhere(values, selection) == 0) {
            insert(values);
        }
    }

    public final int updateWhere(ContentValues values, StringBuilder selection) {
        return getDatabase().update(getTableName(), values, where(selection), args(selection));
    }

    public final int deleteWhere(StringBuilder selection) {
        return getDatabase().delete(getTableName(), where(selection), args(selection));
    }

    public final void clearAll() {
        getDatabase().delete(getTableName(), null, null);
    }
}
