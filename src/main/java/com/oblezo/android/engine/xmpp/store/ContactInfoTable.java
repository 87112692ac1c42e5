/*
 * Describes a single contact-info table whose columns are the base table's columns followed by
 * four string columns.
 */
package com.oblezo.android.engine.xmpp.store;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.List;

/**
 * The table to store phone, label and location information for contacts.
 */
public final class ContactInfoTable extends BaseTable {

    private static ContactInfoTable instance;

    private ContactInfoTable() {
    }

    public static ContactInfoTable getInstance() {
        // The table is created on the first call and reused afterwards; the private constructor
        // leaves this as the only way to get an instance.
        if (null == instance) {
            instance = new ContactInfoTable();
        }
        return instance;
    }

    @Override
    public List getColumns() {
        // The four columns are appended to the list the base class returns, so the base columns
        // come first, followed by these four in this order.
        List fields = super.getColumns();
        fields.add(new RecordField("contactJID", String.class));
        fields.add(new RecordField("phone", String.class));
        fields.add(new RecordField("lable", String.class));
        fields.add(new RecordField("location", String.class));
        return fields;
    }
}
