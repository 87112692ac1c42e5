/*
 * Loads device contacts in up to three content-provider queries. Contact rows become ContactRecord
 * objects keyed by contact id, raw-contact rows add the first raw contact id and its account, and
 * data rows add phones, emails, postal addresses, names, organization, nickname and notes. The
 * public methods only choose a filter, the private read does all the work, and ContactAdapter
 * supplies the URIs, column names and MIME types.
 */
package com.oblezo.android.nativecontacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.contacts.ContactAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads contacts from the device address book through ContactAdapter's tables and columns.
 */
public final class ContactReader {

    private ContactReader() {
    }

    /**
     * @param withPhoneOnly read only the contacts that have a phone number
     * @return ContactRecord entries, in the provider's order
     */
    public static List readContacts(boolean withPhoneOnly) {
        ContactAdapter adapter = ContactAdapter.getInstance();
        if (withPhoneOnly) {
            // Filters on the has-phone column equal to 1, and contactId -1 makes read fetch
            // raw-contact and data rows for the whole book and match them by id.
            return read(adapter.hasPhoneNumberColumn + " = ?", new String[] { "1" }, -1L);
        }
        return read(null, null, -1L);
    }

    /**
     * @return the contact, or null when the address book has none with this id
     */
    public static ContactRecord read(long contactId) {
        ContactAdapter adapter = ContactAdapter.getInstance();
        // Passes the id both as the filter and to read, so the raw-contact and data queries are
        // limited to this contact too.
        List records = read(adapter.contactsRowIdColumn + " = ?",
                new String[] { String.valueOf(contactId) }, contactId);
        return records.isEmpty() ? null : (ContactRecord) records.get(0);
    }

    private static List read(String where, String[] args, long contactId) {
        ContactAdapter adapter = ContactAdapter.getInstance();
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        // Keyed by contact id so later rows find their contact, and the linked map keeps the
        // contacts query's order in the returned list.
        LinkedHashMap<Long, ContactRecord> records = new LinkedHashMap<Long, ContactRecord>();
        Cursor cursor = resolver.query(adapter.contactsUri, new String[] { adapter.contactsRowIdColumn,
                adapter.displayNameColumn, adapter.photoIdColumn, adapter.starredColumn,
                Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, Contacts.LOOKUP_KEY }, where, args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactRecord record = new ContactRecord();
                record.setId(cursor.getLong(0));
                record.setName(cursor.getString(1));
                record.setPhotoId(cursor.getLong(2));
                record.setFavorite(cursor.getInt(3) != 0);
                record.setTimestamp(cursor.getLong(4));
                record.setLookupKey(cursor.getString(5));
                records.put(record.getId(), record);
            }
            cursor.close();
        }
        // With no records, or no data table in the adapter, the bare records are returned and the
        // raw-contact query is skipped as well.
        if (records.isEmpty() || adapter.dataUri == null) {
            return new ArrayList(records.values());
        }
        // One contact's rows, or every row when the whole book is read
        String ofContact = contactId == -1L ? null : " = ?";
        String[] contactArgs = contactId == -1L ? null : new String[] { String.valueOf(contactId) };

        // Sorted by _ID ascending so that, together with the null check below, each contact keeps
        // its lowest-numbered raw contact and that raw contact's account.
        cursor = resolver.query(adapter.rawContactsUri, new String[] { BaseColumns._ID,
                adapter.contactIdColumnOfRawContacts, adapter.accountNameColumn, adapter.accountTypeColumn },
                ofContact == null ? null : adapter.contactIdColumnOfRawContacts + ofContact, contactArgs,
                BaseColumns._ID);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactRecord record = records.get(cursor.getLong(1));
                if (record != null && record.getRawContactId() == null) {
                    record.setRawContactId(cursor.getLong(0));
                    record.setAccount(cursor.getString(2), cursor.getString(3));
                }
            }
            cursor.close();
        }

        // TITLE is read only for organization rows, the data-id column gives each phone, email and
        // address the id of its row, and ordering by it keeps entries in row order.
        cursor = resolver.query(adapter.dataUri, new String[] { adapter.contactIdColumnOfData,
                adapter.mimeTypeColumn, adapter.data1Column, adapter.data2Column, adapter.data3Column,
                Organization.TITLE, adapter.dataIdColumn }, ofContact == null ? null : adapter.contactIdColumnOfData + ofContact,
                contactArgs, adapter.dataIdColumn);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactRecord record = records.get(cursor.getLong(0));
                String mimeType = cursor.getString(1);
                // When only contacts with a phone were read, every data row is still fetched, and
                // rows of the other contacts are dropped here along with rows that have no MIME
                // type.
                if (record == null || mimeType == null) {
                    continue;
                }
                String data1 = cursor.getString(2);
                if (mimeType.equals(adapter.phoneMimeType)) {
                    // For phones, data2 is taken as the type and data3 as the custom label, while
                    // emails and addresses use data2 as their type.
                    NativePhone phone = new NativePhone(cursor.getInt(3), data1);
                    phone.setLabel(cursor.getString(4));
                    phone.id = cursor.getLong(6);
                    record.getPhones().add(phone);
                } else if (mimeType.equals(adapter.emailMimeType)) {
                    EmailEntry email = new EmailEntry(data1);
                    email.setType(cursor.getInt(3));
                    email.id = cursor.getLong(6);
                    record.getEmails().add(email);
                } else if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                    AddressEntry address = new AddressEntry(data1);
                    address.setType(cursor.getInt(3));
                    address.id = cursor.getLong(6);
                    record.getAddresses().add(address);
                } else if (mimeType.equals(adapter.nameMimeType)) {
                    // Name rows pass data2 and data3, which the provider uses for the given and
                    // family names.
                    record.setNames(cursor.getString(3), cursor.getString(4));
                } else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
                    record.setOrganization(data1, cursor.getString(5));
                } else if (mimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
                    record.setNickname(data1);
                } else if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
                    record.setNotes(data1);
                }
            }
            cursor.close();
        }
        return new ArrayList(records.values());
    }
}
