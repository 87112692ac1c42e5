/*
 * Stores contacts' postal addresses as AddressRow rows, each tied to a contact id. Every query,
 * update and delete is scoped by the contact-id condition that contactIdSelection builds. Removal
 * can go in two steps, with markDeleted flagging rows through SYNC_STATUS and clearDeleted later
 * dropping them, while delete removes a contact's rows at once.
 */
package com.oblezo.android.pico.contacts;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored contacts' postal addresses.
 */
public final class AddressTable extends BaseTable {

    private static AddressTable instance;

    private AddressTable() {
    }

    public static AddressTable getInstance() {
        if (instance == null) {
            instance = new AddressTable();
        }
        return instance;
    }

    @Override
    public final List getColumns() {
        // Adds this table's columns to those of the base table; the names must match the keys that
        // AddressRow.toValues writes and applyFields reads.
        List columns = super.getColumns();
        columns.add(new RecordField("ADDRESS", String.class));
        columns.add(new RecordField("TYPE", Integer.TYPE));
        columns.add(new RecordField("CONTACT_ID", Long.TYPE));
        columns.add(new RecordField("SYNC_STATUS", String.class));
        return columns;
    }

    private static StringBuilder contactIdSelection(long contactId) {
        // Returns a new builder on each call, because callers append further conditions to it.
        return appendCondition(new StringBuilder(), false, "CONTACT_ID", true, String.valueOf(contactId));
    }

    public final List getAddresses(long contactId) {
        List list = new ArrayList();
        queryList(new AddressRow(), list, contactIdSelection(contactId));
        return list;
    }

    /**
     * Keyed on contact id plus address, so saving an address twice keeps one row.
     */
    public final void save(AddressRow row) {
        StringBuilder selection = contactIdSelection(row.contactId);
        appendCondition(selection, true, "ADDRESS", true, row.address);
        upsert(row, selection);
    }

    public final void delete(long contactId) {
        deleteWhere(contactIdSelection(contactId));
    }

    public final void markDeleted(long contactId) {
        ContentValues values = new ContentValues();
        values.put("SYNC_STATUS", SyncStatus.deleted.toString());
        updateWhere(values, contactIdSelection(contactId));
    }

    /**
     * Hard-removes this contact's deleted addresses, then sets each of its remaining addresses
     * whose status is not none back to none.
     */
    public final void clearDeleted(long contactId) {
        // Deleting before the update matters. The update's condition, a status other than none,
        // also matches deleted rows, so running it first would turn them back to none and they
        // would never be removed.
        StringBuilder deletedSelection = contactIdSelection(contactId);
        appendCondition(deletedSelection, true, "SYNC_STATUS", true, SyncStatus.deleted.toString());
        deleteWhere(deletedSelection);
        ContentValues values = new ContentValues();
        values.put("SYNC_STATUS", SyncStatus.none.toString());
        updateWhere(values, appendCondition(contactIdSelection(contactId), true, "SYNC_STATUS", false, SyncStatus.none.toString()));
    }
}
