/*
 * Maps one presence to and from a table row: toValues gives the values to store, and applyFields
 * reads back the RecordField list that BaseTable.readRow fills. Both use the same column names,
 * mixed-case statusStr and showType included, because applyFields matches names with an exact
 * equals.
 */
package com.oblezo.android.engine.xmpp.model;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.db.BaseRecord;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.Iterator;
import java.util.List;

/**
 * A presence received from one resource of a JID, as PresenceTable stores it.
 */
public final class PresenceInfo extends BaseRecord {

    public String jid;
    public String resource;
    public String status;
    public long time;
    public String showType;
    public int priority;

    public PresenceInfo(String jid) {
        this.jid = jid;
    }

    @Override
    public final BaseRecord newInstance() {
        // The null JID is filled from the row's JID column by applyFields, which queryList calls
        // right after this.
        return new PresenceInfo(null);
    }

    @Override
    public final ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("JID", jid);
        values.put("RESOURCE", resource);
        values.put("statusStr", status);
        values.put("TIME", time);
        values.put("showType", showType);
        // id is not written, so the database assigns it on insert and an update leaves it
        // unchanged.
        values.put("PRIORITY", priority);
        return values;
    }

    @Override
    public final void applyFields(List fields) {
        Iterator i = fields.iterator();
        while (i.hasNext()) {
            RecordField f = (RecordField) i.next();
            if (f.value == null) {
                // NULL columns are skipped, so a fresh instance keeps priority 0 and time 0 for
                // them.
                continue;
            }
            if (f.name.equals("JID")) {
                jid = (String) f.value;
            } else if (f.name.equals("RESOURCE")) {
                resource = (String) f.value;
            } else if (f.name.equals("statusStr")) {
                status = (String) f.value;
            } else if (f.name.equals("TIME")) {
                // TIME must be declared as a long column so that readRow boxes a Long; an int
                // column would make this cast throw.
                time = (Long) f.value;
            } else if (f.name.equals("showType")) {
                showType = (String) f.value;
            } else if (f.name.equals("PRIORITY")) {
                priority = (Integer) f.value;
            } else if (f.name.equals("_id")) {
                id = (Integer) f.value;
            }
        }
    }
}
