/*
 * Stores contacts' phone numbers as ContactEntry rows and keeps a static in-memory map from a
 * number's digits to its contact id, which findContactId uses for lookups. The map is null until
 * it is first built. rebuildIndex fills it from every row not marked deleted, and save adds to it
 * only once it exists, while delete and markDeleted leave it unchanged until the next rebuild.
 * Reads of the map and its replacement both hold the class lock.
 */
package com.oblezo.android.pico.contacts;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The stored contacts' phone numbers, and an index from a number's digits to its contact that
 * rebuildIndex makes after each sync and save keeps current.
 */
public final class ContactIndex extends BaseTable {

    private static ContactIndex instance;
    /**
     * Keyed by digits only, so different spellings of a number share one key; when two contacts
     * have the same digits, the one put last wins.
     */
    private static HashMap<String, Long> index;

    private ContactIndex() {
    }

    public static ContactIndex getInstance() {
        if (instance == null) {
            instance = new ContactIndex();
        }
        return instance;
    }

    @Override
    public final List getColumns() {
        List columns = super.getColumns();
        columns.add(new RecordField("NUMBER", String.class));
        columns.add(new RecordField("TYPE", Integer.TYPE));
        columns.add(new RecordField("CONTACT_ID", Long.TYPE));
        columns.add(new RecordField("SYNC_STATUS", String.class));
        return columns;
    }

    private static String digits(String number) {
        // Drops every character that is not 0 to 9, so "+1 (555) 010-2000" becomes "15550102000".
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    private static StringBuilder contactIdSelection(long contactId) {
        return appendCondition(new StringBuilder(), false, "CONTACT_ID", true, String.valueOf(contactId));
    }

    /**
     * Keyed on contact id plus number, so saving a number twice keeps one row.
     */
    public final void save(ContactEntry entry) {
        StringBuilder selection = contactIdSelection(entry.contactId);
        appendCondition(selection, true, "NUMBER", true, entry.getNumber());
        upsert(entry, selection);
        // When the map is still null, the entry is not added here; the first findContactId then
        // builds the map from the table, which already holds this row.
        synchronized (ContactIndex.class) {
            if (index != null) {
                index.put(digits(entry.getNumber()), entry.contactId);
            }
        }
    }

    /** The contact's numbers that are not marked deleted. */
    public final List getPhones(long contactId) {
        List phones = new ArrayList();
        StringBuilder selection = contactIdSelection(contactId);
        appendCondition(selection, true, "SYNC_STATUS", false, SyncStatus.deleted.toString());
        queryList(new ContactEntry(), phones, selection);
        return phones;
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
     * Maps the digits of every number not marked deleted to its contact.
     */
    public final void rebuildIndex() {
        List entries = new ArrayList();
        queryList(new ContactEntry(), entries,
                appendCondition(new StringBuilder(), false, "SYNC_STATUS", false, SyncStatus.deleted.toString()));
        // The new map is built outside the lock and put in place with one assignment, so a lookup
        // sees either the old map or the complete new one.
        HashMap<String, Long> rebuilt = new HashMap<String, Long>();
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            ContactEntry entry = (ContactEntry) i.next();
            rebuilt.put(digits(entry.getNumber()), entry.contactId);
        }
        synchronized (ContactIndex.class) {
            index = rebuilt;
        }
    }

    /**
     * @return the contact that owns a number with the address's digits, or -1
     */
    public static long findContactId(String address) {
        // Builds the map on first use, so the first lookup also pays for a query of the whole
        // table.
        if (index == null) {
            getInstance().rebuildIndex();
        }
        Long contactId;
        synchronized (ContactIndex.class) {
            contactId = index.get(digits(address));
        }
        return contactId == null ? -1L : contactId;
    }

    public final String getNameById(long contactId) {
        return ContactStore.getInstance().getDisplayName(contactId);
    }
}
