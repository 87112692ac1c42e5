/*
 * Maps a link between a chat JID and an address-book contact to and from a store row, with the
 * linking account's id kept in the LOCAL_JID column. toValues writes jid, contact_id and
 * LOCAL_JID, and applyFields reads those and _id back.
 */
package com.oblezo.android.pico.contacts;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.db.BaseRecord;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.Iterator;
import java.util.List;

/**
 * Row of the JID-to-contact table: a chat JID linked to a device contact, under the account that
 * linked it (stored as LOCAL_JID).
 */
public final class JidEntry extends BaseRecord {

    public long contactId;
    public String jid;
    public String accountId;

    public JidEntry(long contactId, String jid, String accountId) {
        this.contactId = contactId;
        this.jid = jid;
        this.accountId = accountId;
    }

    @Override
    public final BaseRecord newInstance() {
        // Blank instance for the store to fill from a row; contactId stays -1 until applyFields
        // sets it.
        return new JidEntry(-1L, null, null);
    }

    @Override
    public final ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("contact_id", contactId);
        values.put("LOCAL_JID", accountId);
        return values;
    }

    @Override
    public final void applyFields(List fields) {
        Iterator i = fields.iterator();
        while (i.hasNext()) {
            RecordField f = (RecordField) i.next();
            // Unlike EmailItem, null values are not skipped: a null jid or LOCAL_JID overwrites
            // the field with null.
            if (f.name.equals("jid")) {
                jid = (String) f.value;
            } else if (f.name.equals("contact_id")) {
                contactId = (Long) f.value;
            } else if (f.name.equals("LOCAL_JID")) {
                accountId = (String) f.value;
            } else if (f.name.equals("_id")) {
                id = (Integer) f.value;
            }
        }
    }
}
