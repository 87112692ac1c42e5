package com.oblezo.android.pico.contacts;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.List;

/**
 * The SMS conversations' table: each row's number and the contact name shown for it.
 */
public final class CallNameTable extends BaseTable {

    private static CallNameTable instance;

    private CallNameTable() {
    }

    public static CallNameTable getInstance() {
        if (instance == null) {
            instance = new CallNameTable();
        }
        return instance;
    }

    @Override
    public List getColumns() {
        List columns = super.getColumns();
        columns.add(new RecordField("PHONE_NUMBER", String.class));
        columns.add(new RecordField("CONTACT_NAME", String.class));
        return columns;
    }
}
