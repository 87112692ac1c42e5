/*
 * Maps one SMS message between object fields and the columns of CallNameTable. toValues gives the
 * values to insert, and applyFields rebuilds a message from the RecordField list a query returns.
 * The read flag is stored inverted, as IS_NEW.
 */
package com.oblezo.android.pico.contacts;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.db.BaseRecord;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.Iterator;
import java.util.List;

/**
 * An SMS message, a row of CallNameTable: the other side's number, when it was written, whether it
 * was sent from here and whether it has been read.
 */
public final class CmmsClient extends BaseRecord {

    public String number;
    public long time;
    public boolean outgoing;
    public boolean read;
    public String text;

    public CmmsClient() {
    }

    /**
     * Builds a message that is not yet stored; its id is set when CallNameTable.addMessage inserts
     * it.
     */
    public CmmsClient(String number, long time, boolean outgoing, boolean read, String text) {
        this.number = number;
        this.time = time;
        this.outgoing = outgoing;
        this.read = read;
        this.text = text;
    }

    @Override
    public final BaseRecord newInstance() {
        return new CmmsClient();
    }

    @Override
    public final ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("PHONE_NUMBER", number);
        values.put("DATE", time);
        values.put("OUTGOING", outgoing);
        // Stored as the inverse, so a message with read true is written with IS_NEW false.
        values.put("IS_NEW", !read);
        values.put("BODY", text);
        return values;
    }

    @Override
    public final void applyFields(List fields) {
        Iterator i = fields.iterator();
        while (i.hasNext()) {
            RecordField f = (RecordField) i.next();
            if (f.value == null) {
                continue;
            }
            if (f.name.equals("PHONE_NUMBER")) {
                number = (String) f.value;
            } else if (f.name.equals("DATE")) {
                time = (Long) f.value;
            } else if (f.name.equals("OUTGOING")) {
                // Booleans come back as integers, so any non-zero value counts as true. IS_NEW 0
                // means read, so a row stored with read true reads back as read true.
                outgoing = ((Integer) f.value) != 0;
            } else if (f.name.equals("IS_NEW")) {
                read = ((Integer) f.value) == 0;
            } else if (f.name.equals("BODY")) {
                text = (String) f.value;
            } else if (f.name.equals("_id")) {
                id = (Integer) f.value;
            }
        }
    }
}
