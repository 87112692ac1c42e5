/*
 * Holds one contact address in memory and converts it to and from the row's columns. toValues
 * writes the four data columns for storing, and applyFields fills the fields back from the
 * RecordField list a query yields, matching each field by column name. These column names must
 * stay the same as those AddressTable.getColumns declares.
 */
package com.oblezo.android.pico.contacts;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.oblezo.android.engine.xmpp.db.BaseRecord;
import com.oblezo.android.engine.xmpp.db.RecordField;
import com.oblezo.android.infra.AppContext;

import java.util.Iterator;
import java.util.List;

/**
 * A postal address of a stored contact, a row of AddressTable.
 */
public final class AddressRow extends BaseRecord {

    public long contactId;
    public String address;
    /**
     * A postal type code as StructuredPostal defines it; getLabel turns it into a readable name.
     */
    private int type;
    private SyncStatus syncStatus = SyncStatus.none;

    public final void setType(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    /** The type's name as the address book shows it. */
    public final String getLabel() {
        // Uses the application context's resources, so a label can be had without an activity at
        // hand.
        return StructuredPostal.getTypeLabel(AppContext.getContext().getResources(), type, "").toString();
    }

    public final void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    @Override
    public final BaseRecord newInstance() {
        return new AddressRow();
    }

    @Override
    public final ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("ADDRESS", address);
        values.put("TYPE", type);
        values.put("CONTACT_ID", contactId);
        values.put("SYNC_STATUS", syncStatus.toString());
        return values;
    }

    @Override
    public final void applyFields(List fields) {
        Iterator i = fields.iterator();
        while (i.hasNext()) {
            RecordField f = (RecordField) i.next();
            // A null value is skipped, so the field keeps its earlier value; for syncStatus that
            // is the default none. The casts below need TYPE to be an Integer and CONTACT_ID a
            // Long, and valueOf throws on a status name that SyncStatus lacks.
            if (f.value == null) {
                continue;
            }
            if (f.name.equals("ADDRESS")) {
                address = (String) f.value;
            } else if (f.name.equals("TYPE")) {
                type = (Integer) f.value;
            } else if (f.name.equals("CONTACT_ID")) {
                contactId = (Long) f.value;
            } else if (f.name.equals("SYNC_STATUS")) {
                syncStatus = SyncStatus.valueOf((String) f.value);
            } else if (f.name.equals("_id")) {
                id = (Integer) f.value;
            }
        }
    }
}
