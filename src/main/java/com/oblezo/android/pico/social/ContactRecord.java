/*
 * Maps one social contact between Java fields and a database row: addColumns declares the column
 * schema, toValues writes the fields to ContentValues, and applyFields reads a fetched row back.
 * The fourteen string columns share one order across COLUMNS, texts() and the assignments in
 * applyFields, so adding a column means changing all three in step. CREATED and UPDATED are longs,
 * and _id fills both the base id and localId.
 */
package com.oblezo.android.pico.social;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.db.BaseRecord;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.Iterator;
import java.util.List;

/**
 * A contact that the account's social network gives, as ContactRecordStore keeps it; localId is its
 * row id.
 */
public final class ContactRecord extends BaseRecord {

    public String profileId;
    public String firstName;
    public String lastName;
    public String displayName;
    public String email;
    public String phoneNumber;
    public String photoUrl;
    public String network;
    public String networkId;
    public String status;
    public String statusMessage;
    public String location;
    /** The phone number that links the record to a device contact. */
    public String address;
    public String jid;
    public long created;
    public long updated;
    /**
     * This stays -1 until applyFields reads an _id, so a record that was not loaded from the table
     * keeps -1.
     */
    public long localId = -1L;

    /**
     * Empty record for newInstance and for the store's lookups, which check profileId for null to
     * tell whether a row was found.
     */
    ContactRecord() {
    }

    public ContactRecord(String profileId, String firstName, String lastName, String displayName, String email,
            String phoneNumber, String photoUrl, String network, String networkId, String status,
            String statusMessage, String location, String address, String jid, long created, long updated) {
        this.profileId = profileId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.photoUrl = photoUrl;
        this.network = network;
        this.networkId = networkId;
        this.status = status;
        this.statusMessage = statusMessage;
        this.location = location;
        this.address = address;
        this.jid = jid;
        this.created = created;
        this.updated = updated;
    }

    public final String getNumber() {
        return phoneNumber;
    }

    /** The display name, else the first and last names. */
    public final String getName() {
        if (displayName != null) {
            return displayName;
        }
        // Missing parts become empty before trimming: first "Ann" with last null gives "Ann", and
        // both null gives "".
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    @Override
    public final BaseRecord newInstance() {
        return new ContactRecord();
    }

    private static final String[] COLUMNS = { "PROFILE_ID", "FIRST_NAME", "LAST_NAME", "DISPLAY_NAME", "EMAIL",
            "PHONE_NUMBER", "PHOTO_URL", "NETWORK", "NETWORK_ID", "STATUS", "STATUS_MESSAGE", "LOCATION",
            "ADDRESS", "JID" };

    static void addColumns(List columns) {
        for (String column : COLUMNS) {
            columns.add(new RecordField(column, String.class));
        }
        columns.add(new RecordField("CREATED", Long.TYPE));
        columns.add(new RecordField("UPDATED", Long.TYPE));
    }

    /**
     * The fields must be listed in COLUMNS order, because toValues pairs them by index.
     */
    private String[] texts() {
        return new String[] { profileId, firstName, lastName, displayName, email, phoneNumber, photoUrl, network,
                networkId, status, statusMessage, location, address, jid };
    }

    @Override
    public final ContentValues toValues() {
        ContentValues values = new ContentValues();
        String[] texts = texts();
        for (int i = 0; i < COLUMNS.length; i++) {
            // Null strings are put as nulls, which clears the column on an update.
            values.put(COLUMNS[i], texts[i]);
        }
        values.put("CREATED", created);
        values.put("UPDATED", updated);
        return values;
    }

    @Override
    public final void applyFields(List fields) {
        Iterator i = fields.iterator();
        // Every entry starts as null, so any string column absent from fields leaves its field
        // null after this call.
        String[] texts = new String[COLUMNS.length];
        while (i.hasNext()) {
            RecordField f = (RecordField) i.next();
            // A linear search per field turns a string column name into its index; for example,
            // "EMAIL" gives 4 and lands in email.
            int column = java.util.Arrays.asList(COLUMNS).indexOf(f.name);
            if (column >= 0) {
                texts[column] = (String) f.value;
            } else if (f.value == null) {
                continue;
            } else if (f.name.equals("CREATED")) {
                // CREATED and UPDATED values must be Long and _id an Integer, or these casts throw
                // ClassCastException.
                created = (Long) f.value;
            } else if (f.name.equals("UPDATED")) {
                updated = (Long) f.value;
            } else if (f.name.equals("_id")) {
                id = (Integer) f.value;
                // localId mirrors the base id, widened to long.
                localId = id;
            }
        }
        profileId = texts[0];
        firstName = texts[1];
        lastName = texts[2];
        displayName = texts[3];
        email = texts[4];
        phoneNumber = texts[5];
        photoUrl = texts[6];
        network = texts[7];
        networkId = texts[8];
        status = texts[9];
        statusMessage = texts[10];
        location = texts[11];
        address = texts[12];
        jid = texts[13];
    }
}
