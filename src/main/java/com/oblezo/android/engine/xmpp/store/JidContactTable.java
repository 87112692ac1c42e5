package com.oblezo.android.engine.xmpp.store;

import android.database.Cursor;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;
import com.oblezo.android.pico.contacts.JidEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The JIDContact table.
 */
public final class JidContactTable extends BaseTable {

    private static JidContactTable instance;

    private JidContactTable() {
    }

    public static JidContactTable getInstance() {
        if (null == instance) {
            instance = new JidContactTable();
        }
        return instance;
    }

    @Override
    public List getColumns() {
        List fields = super.getColumns();
        fields.add(new RecordField("jid", String.class));
        fields.add(new RecordField("contact_id", Long.TYPE));
        return fields;
    }

    /**
     * Insert a contact.
     * 
     * @param contactRecord the record holding the JID and the contact ID
     */
    public void insertContact(JidEntry contactRecord) {
        // Both contact_id and jid are matched, so upsert looks for an existing row by the
        // pair, not by the JID alone.
        StringBuilder criteria = newSelection();
        appendCondition(criteria, true, "contact_id", true,
                String.valueOf(contactRecord.contactId));
        appendCondition(criteria, true, "jid", true, contactRecord.jid);
        upsert(contactRecord, criteria);
    }

    /**
     * Remove the mapping between a JID and a contact.
     * 
     * @param jid the JID
     * @param contactId the contact ID
     */
    public void removeMapping(String jid, long contactId) {
        // Deletes only the row holding exactly this jid and contactId. Rows linking the same JID
        // to other contacts stay. Nothing is written.
        StringBuilder criteria = newSelection();
        appendCondition(criteria, true, "jid", true, jid);
        appendCondition(criteria, true, "contact_id", true,
                String.valueOf(contactId));
        deleteWhere(criteria);
    }

    /**
     * Retrieve a list of JIDs for a contact.
     * 
     * @param contactId the contact ID
     */
    public List getJidsByContactId(long contactId) {
        StringBuilder criteria = newSelection();
        appendCondition(criteria, true, "contact_id", true,
                String.valueOf(contactId));
        List keys = new ArrayList();
        // JIDs come back sorted by jid. The list is empty when the contact has no row.
        queryColumn("jid", keys, criteria, "jid");
        return keys;
    }

    /**
     * Retrieve contact ID. If it's not found, return -1.
     * 
     * @param jid the JID
     */
    public long getContactId(String jid) {
        // -1 marks "not found". It stays when the cursor is null or has no rows.
        long contactId = -1L;
        StringBuilder selection = newSelection();
        appendCondition(selection, true, "jid", true, jid);

        String[] columns = { "contact_id" };
        Cursor query = query(selection, null, columns);
        if (query != null) {
            // If the JID maps to several contacts, only the first row the cursor yields is read.
            if (query.moveToFirst()) {
                contactId = query.getLong(query.getColumnIndex("contact_id"));
            }
            // The cursor is closed whether or not a row was found.
            query.close();
        }
        return contactId;
    }
}
