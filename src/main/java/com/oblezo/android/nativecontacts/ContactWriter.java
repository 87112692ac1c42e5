package com.oblezo.android.nativecontacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.oblezo.android.infra.AppContext;

import java.util.Iterator;

/**
 * Writes a contact that the edit screen changed to the device address book: a contact with no raw
 * contact yet gets one, and the record takes its new contact id. The raw contact's name,
 * organization, note, phones, e-mails and addresses are written again as the record holds them,
 * its entries marked deleted left out; its photo is replaced by the given one, or removed.
 */
public final class ContactWriter {

    private static final String[] EDITED = { StructuredName.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE,
            Note.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
            StructuredPostal.CONTENT_ITEM_TYPE };

    private ContactWriter() {
    }

    /**
     * @param photo the new photo, or null to keep the one there is
     */
    public static void save(ContactRecord contact, byte[] photo) {
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        Long rawId = contact.getRawContactId();
        if (rawId == null || rawId == -1L) {
            rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
            contact.setRawContactId(rawId);
            Cursor cursor = resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId),
                    new String[] { RawContacts.CONTACT_ID }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contact.setId(cursor.getLong(0));
                }
                cursor.close();
            }
        }
        String[] args = new String[EDITED.length + 1];
        StringBuilder where = new StringBuilder(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " IN (");
        args[0] = String.valueOf(rawId);
        for (int i = 0; i < EDITED.length; i++) {
            where.append(i == 0 ? "?" : ", ?");
            args[i + 1] = EDITED[i];
        }
        resolver.delete(Data.CONTENT_URI, where.append(")").toString(), args);

        ContentValues values = row(rawId, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.GIVEN_NAME, contact.getFirstName());
        values.put(StructuredName.FAMILY_NAME, contact.getLastName());
        resolver.insert(Data.CONTENT_URI, values);
        values = row(rawId, Organization.CONTENT_ITEM_TYPE);
        values.put(Organization.COMPANY, contact.getCompany());
        values.put(Organization.TITLE, contact.getJobTitle());
        resolver.insert(Data.CONTENT_URI, values);
        insert(resolver, rawId, Note.CONTENT_ITEM_TYPE, contact.getNotes(), 0, null);
        for (Iterator i = contact.getPhones().iterator(); i.hasNext();) {
            NativePhone phone = (NativePhone) i.next();
            if (!phone.deleted) {
                insert(resolver, rawId, Phone.CONTENT_ITEM_TYPE, phone.getNumber(), phone.getType(), phone.getLabel());
            }
        }
        for (Iterator i = contact.getEmails().iterator(); i.hasNext();) {
            EmailEntry email = (EmailEntry) i.next();
            if (!email.deleted) {
                insert(resolver, rawId, Email.CONTENT_ITEM_TYPE, email.getEmail(), email.getType(), null);
            }
        }
        for (Iterator i = contact.getAddresses().iterator(); i.hasNext();) {
            AddressEntry address = (AddressEntry) i.next();
            if (!address.deleted) {
                insert(resolver, rawId, StructuredPostal.CONTENT_ITEM_TYPE, address.getAddress(), address.getType(), null);
            }
        }
        if (photo != null || contact.photoRemoved) {
            resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                    new String[] { String.valueOf(rawId), Photo.CONTENT_ITEM_TYPE });
        }
        if (photo != null) {
            ContentValues photoRow = row(rawId, Photo.CONTENT_ITEM_TYPE);
            photoRow.put(Photo.PHOTO, photo);
            resolver.insert(Data.CONTENT_URI, photoRow);
        }
    }

    private static ContentValues row(long rawId, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, mimeType);
        return values;
    }

    /**
     * A data row of the text and, when not 0, the type; with a label, the type (0 for a custom one)
     * and the label. None for an empty text.
     */
    private static void insert(ContentResolver resolver, long rawId, String mimeType, String text, int type, String label) {
        if (text == null || text.length() == 0) {
            return;
        }
        ContentValues values = row(rawId, mimeType);
        values.put(Data.DATA1, text);
        if (type != 0 || label != null) {
            values.put(Data.DATA2, type);
        }
        if (label != null) {
            values.put(Data.DATA3, label);
        }
        resolver.insert(Data.CONTENT_URI, values);
    }
}
