package com.oblezo.android.pico.contacts;

import android.content.ContentValues;
import android.database.Cursor;

import com.oblezo.android.engine.xmpp.db.BaseRecord;
import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's call log: one CallLogRecord a call.
 */
public final class CallLogManager extends BaseTable {

    private static CallLogManager instance;

    private CallLogManager() {
    }

    public static CallLogManager getInstance() {
        if (instance == null) {
            instance = new CallLogManager();
        }
        return instance;
    }

    @Override
    public final List getColumns() {
        List columns = super.getColumns();
        columns.add(new RecordField("PHONE_NUMBER", String.class));
        columns.add(new RecordField("CONTACT_NAME", String.class));
        columns.add(new RecordField("START_TIME", Long.TYPE));
        columns.add(new RecordField("END_TIME", Long.TYPE));
        columns.add(new RecordField("CALL_TYPE", String.class));
        columns.add(new RecordField("IS_NEW", Integer.TYPE));
        return columns;
    }

    /**
     * Shows the name on every call from or to the number.
     */
    public final void updateContactName(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("CONTACT_NAME", name);
        updateWhere(values, appendCondition(new StringBuilder(), false, "PHONE_NUMBER", true,
                number == null ? null : number.toLowerCase()));
    }

    /**
     * @return the field of the number's last call, by END_TIME, or 0 when it has none
     */
    public final long readLong(String number, String field) {
        long value = 0L;
        Cursor cursor = query(appendCondition(new StringBuilder(), false, "PHONE_NUMBER", true,
                number == null ? null : number.toLowerCase()), "END_TIME DESC", new String[] { field });
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getLong(0);
            }
            cursor.close();
        }
        return value;
    }

    /** Adds the record of one call. */
    public final void add(BaseRecord record) {
        insert(record.toValues());
    }

    /** @return the number of the latest call, or null when the log is empty */
    public final String getLastNumber() {
        String number = null;
        Cursor cursor = query(null, "END_TIME DESC", new String[] { "PHONE_NUMBER" });
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                number = cursor.getString(0);
            }
            cursor.close();
        }
        return number;
    }

    /**
     * Ends the selection with a GROUP BY of the column, so the query gives one row a value of it.
     * Nothing may be appended to the selection after it.
     */
    public static StringBuilder appendGroupBy(StringBuilder selection, String column) {
        return selection.append(" GROUP BY ").append(column);
    }

    /**
     * @return the CallLogRecord entries of the number, oldest first
     */
    public final List getCallsFor(String number) {
        List calls = new ArrayList();
        queryList(new CallLogRecord(), calls, appendCondition(new StringBuilder(), false, "PHONE_NUMBER", true,
                number == null ? null : number.toLowerCase()), "END_TIME ASC");
        return calls;
    }

    /**
     * Deletes the calls of the type (CallType.fromInt); ALL deletes every call.
     */
    public final void deleteByType(int type) {
        CallType callType = CallType.fromInt(type);
        if (callType == CallType.ALL) {
            clearAll();
        } else {
            deleteWhere(appendCondition(new StringBuilder(), false, "CALL_TYPE", true,
                    callType.toString().toLowerCase()));
        }
    }

    /** Marks every call as seen. */
    public final void resetNewFlags() {
        ContentValues values = new ContentValues();
        values.put("IS_NEW", 0);
        updateWhere(values, new StringBuilder());
    }
}
