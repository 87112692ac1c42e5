package com.oblezo.android.pico.social;

import android.content.ContentValues;
import android.database.Cursor;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The social network's contacts, one row a profile id, with the photo fetched from the profile's
 * photo url. A sync marks every row old (clear), saves the records it gets unmarked, and drops the
 * rows still marked at its end.
 */
public final class ContactRecordStore extends BaseTable {

    private static ContactRecordStore instance;

    private ContactRecordStore() {
    }

    public static synchronized ContactRecordStore getInstance() {
        if (instance == null) {
            instance = new ContactRecordStore();
        }
        return instance;
    }

    @Override
    public final List getColumns() {
        List columns = super.getColumns();
        ContactRecord.addColumns(columns);
        columns.add(new RecordField("PHOTO", byte[].class));
        columns.add(new RecordField("old", Integer.TYPE));
        return columns;
    }

    private static StringBuilder profileSelection(String profileId) {
        return appendCondition(new StringBuilder(), false, "PROFILE_ID", true, profileId);
    }

    /** Marks every record old. */
    public final void clear() {
        ContentValues values = new ContentValues();
        values.put("old", 1);
        updateWhere(values, null);
    }

    /**
     * @return the new row's id, or -1 when the profile's row was updated
     */
    public final long saveRecord(ContactRecord record) {
        ContentValues values = record.toValues();
        values.put("old", 0);
        if (updateWhere(values, profileSelection(record.profileId)) > 0) {
            return -1L;
        }
        return insert(values);
    }

    /** The photo url of the profile's stored record, or null. */
    public final String getPhotoHash(String profileId) {
        ContactRecord record = getRecord(profileId);
        return record == null ? null : record.photoUrl;
    }

    public final void savePhoto(String profileId, byte[] photo) {
        ContentValues values = new ContentValues();
        values.put("PHOTO", photo);
        updateWhere(values, profileSelection(profileId));
    }

    /**
     * @return the profile's record, or null
     */
    public final ContactRecord getRecord(String profileId) {
        ContactRecord record = new ContactRecord();
        queryOne(record, profileSelection(profileId));
        return record.profileId == null ? null : record;
    }

    /**
     * @return the record whose address is the number, or null
     */
    public final ContactRecord findByNumber(String number) {
        ContactRecord record = new ContactRecord();
        queryOne(record, appendCondition(new StringBuilder(), false, "ADDRESS", true, number));
        return record.profileId == null ? null : record;
    }

    private ContactRecord findByJid(String jid) {
        ContactRecord record = new ContactRecord();
        queryOne(record, appendCondition(new StringBuilder(), false, "JID", true, jid));
        return record.profileId == null ? null : record;
    }

    /** The name of the chat contact's record, or null. */
    public final String getName(String jid) {
        ContactRecord record = findByJid(jid);
        return record == null ? null : record.getName();
    }

    /** The number of the chat contact's record, or null. */
    public final String getNumber(String jid) {
        ContactRecord record = findByJid(jid);
        return record == null ? null : record.address;
    }

    /** The photo kept for the chat contact's record, or null. */
    public final byte[] getPhoto(String jid) {
        byte[] photo = null;
        Cursor cursor = query(appendCondition(new StringBuilder(), false, "JID", true, jid), null,
                new String[] { "PHOTO" });
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                photo = cursor.getBlob(0);
            }
            cursor.close();
        }
        return photo;
    }

    /** ContactRecord entries. */
    public final List getAll() {
        List records = new ArrayList();
        queryList(new ContactRecord(), records, new StringBuilder());
        return records;
    }

    /** Deletes the records that match the selection. */
    public final void runQuery(StringBuilder selection) {
        deleteWhere(selection);
    }

    /**
     * @param localIds the records' row ids, as strings
     * @return rows of (row id, photo) for those records, or null for no ids
     */
    public final Cursor buildCursor(ArrayList localIds) {
        if (localIds.isEmpty()) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        Iterator i = localIds.iterator();
        while (i.hasNext()) {
            appendCondition(selection, false, "_id", true, String.valueOf(i.next()));
        }
        return query(selection, null, new String[] { "_id", "PHOTO" });
    }
}
