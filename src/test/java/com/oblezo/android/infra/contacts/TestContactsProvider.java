/*
 * Serves contacts data to Robolectric tests much as the device's contacts provider does. install
 * registers it under ContactsContract.AUTHORITY, and onCreate builds three tables and a data view
 * in an in-memory SQLite database. Tests seed rows directly with addContact and addData, which
 * also keep has_phone_number, photo_id and the last-updated counter in step. The code under test
 * reaches the same rows through query, update, delete and insert. URIs map to tables by their
 * first path segment, and own, where and args add the condition that a contact id or a phones or
 * emails path implies, placed first in both the selection and its arguments.
 */
package com.oblezo.android.infra.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The contacts provider for tests: contacts, raw_contacts and data in one SQLite database, with the
 * phone and e-mail views of data, contacts/#/display_photo files (read mode only), and the raw-contact delete that
 * takes the contact's rows with it.
 */
public final class TestContactsProvider extends ContentProvider {

    /**
     * In-memory database made in onCreate; its rows last only as long as this provider instance.
     */
    private SQLiteDatabase db;
    /**
     * Where display photos are kept, one file per contact id.
     */
    private File photoDir;

    public static TestContactsProvider install() {
        // Robolectric creates the provider, runs onCreate and registers it, so the test's resolver
        // calls on contacts URIs reach this instance.
        return Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER,"
                + " starred INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 0,"
                + " in_visible_group INTEGER DEFAULT 1, contact_last_updated_timestamp INTEGER DEFAULT 0, lookup TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT)");
        // The data1 to data5 columns have no declared type, so each keeps whatever type is stored;
        // data15 holds photo bytes.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER,"
                + " mimetype TEXT, is_primary INTEGER, data1, data2, data3, data4, data5, data15 BLOB)");
        // data as its views read it, with its contact's name and photo, as the device's do
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, display_name, photo_id FROM data"
                + " LEFT JOIN contacts ON contacts._id = data.contact_id");
        photoDir = getContext().getCacheDir();
        return true;
    }

    /** Adds a contact with one raw contact; returns the contact id. */
    public long addContact(String name, String accountName) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        // The counter starts at 1; touch adds one for each data row added.
        values.put("contact_last_updated_timestamp", 1L);
        long id = db.insert("contacts", null, values);
        values.clear();
        values.put("contact_id", id);
        values.put("account_name", accountName);
        values.put("account_type", "com.example");
        // Each contact gets one raw contact inserted right after it, so both autoincremented ids
        // stay equal while rows are only added here; addData relies on this by storing the contact
        // id as raw_contact_id.
        db.insert("raw_contacts", null, values);
        return id;
    }

    /** Adds a data row to the contact; returns the data id. */
    public long addData(long contactId, String mimeType, Object data1, Object data2) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("raw_contact_id", contactId);
        values.put("mimetype", mimeType);
        // A byte array goes to data15 as a blob; anything else is cast to String for data1, so
        // another type throws ClassCastException.
        if (data1 instanceof byte[]) {
            values.put("data15", (byte[]) data1);
        } else {
            values.put("data1", (String) data1);
        }
        // The type is stored as text, e.g. Phone.TYPE_MOBILE (2) becomes "2".
        values.put("data2", data2 == null ? null : data2.toString());
        long id = db.insert("data", null, values);
        // A phone row sets has_phone_number; a photo row makes its data id the contact's photo_id,
        // replacing any earlier one.
        if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
            db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[] { contactId });
        } else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
            db.execSQL("UPDATE contacts SET photo_id = ? WHERE _id = ?", new Object[] { id, contactId });
        }
        touch(contactId);
        return id;
    }

    /** What the device does on any change: the contact's last-updated time moves on. */
    public void touch(long contactId) {
        db.execSQL("UPDATE contacts SET contact_last_updated_timestamp = contact_last_updated_timestamp + 1"
                + " WHERE _id = ?", new Object[] { contactId });
    }

    public void setDisplayPhoto(long contactId, byte[] bytes) throws IOException {
        // The file name is display_photo_ plus the contact id, the same name that openAssetFile
        // builds from a uri such as contacts/5/display_photo, giving display_photo_5.
        try (FileOutputStream out = new FileOutputStream(new File(photoDir, "display_photo_" + contactId))) {
            out.write(bytes);
        }
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The uri's own part of the selection (an id, or a view of data), or null. */
    private static String[] own(Uri uri) {
        List<String> path = uri.getPathSegments();
        // A two-segment path contacts/5 selects _id 5, and any two-segment path ending in phones
        // or emails selects that mimetype; paths of other lengths add no condition.
        if (path.size() == 2 && path.get(0).equals("contacts")) {
            return new String[] { "_id = ?", path.get(1) };
        } else if (path.size() == 2 && path.get(1).equals("phones")) {
            return new String[] { "mimetype = ?", Phone.CONTENT_ITEM_TYPE };
        } else if (path.size() == 2 && path.get(1).equals("emails")) {
            return new String[] { "mimetype = ?", Email.CONTENT_ITEM_TYPE };
        }
        return null;
    }

    private static String where(Uri uri, String selection) {
        String[] own = own(uri);
        if (own == null) {
            return selection;
        }
        // The uri's condition comes first and the caller's is parenthesised, so an OR in it stays
        // inside: data/phones with "data1 = ?" becomes mimetype = ? AND (data1 = ?).
        return selection == null ? own[0] : own[0] + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] args) {
        String[] own = own(uri);
        if (own == null) {
            return args;
        }
        // The uri's argument goes first to match its ? at the front of the WHERE, e.g. {"+1"} on
        // data/phones becomes {Phone.CONTENT_ITEM_TYPE, "+1"}.
        String[] all = new String[1 + (args == null ? 0 : args.length)];
        all[0] = own[1];
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Reads of data go through data_view, so each row also carries its contact's display_name
        // and photo_id.
        String table = table(uri).equals("data") ? "data_view" : table(uri);
        return db.query(table, projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates go to the base table named by the uri, never to the view.
        return db.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Tables other than raw_contacts are deleted from directly, with the uri's condition
        // added.
        if (!table(uri).equals("raw_contacts")) {
            return db.delete(table(uri), where(uri, selection), args(uri, args));
        }
        // A raw_contacts delete uses the caller's selection alone. For each match it removes every
        // raw contact, data row and contact with that contact id, and the returned count covers
        // raw contacts only.
        Cursor cursor = db.query("raw_contacts", new String[] { "contact_id" }, selection, args, null, null, null);
        int count = 0;
        while (cursor.moveToNext()) {
            String[] contact = { cursor.getString(0) };
            count += db.delete("raw_contacts", "contact_id = ?", contact);
            db.delete("data", "contact_id = ?", contact);
            db.delete("contacts", "_id = ?", contact);
        }
        cursor.close();
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // When a data row arrives with only raw_contact_id, its contact_id is looked up;
        // longForQuery throws if that raw contact does not exist.
        if (table(uri).equals("data") && !values.containsKey("contact_id")) {
            // as on the device, a data row belongs to its raw contact's contact
            values.put("contact_id", DatabaseUtils.longForQuery(db, "SELECT contact_id FROM raw_contacts WHERE _id = ?",
                    new String[] { values.getAsString("raw_contact_id") }));
        }
        // Returns the uri with the new row id appended; a failed insert makes db.insert return -1,
        // which becomes the appended id.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (!"r".equals(mode)) {
            // as the device's provider: a contact's display photo opens in read mode alone
            throw new IllegalArgumentException("a display photo opens in read mode, not \"" + mode + "\"");
        }
        // The contact id is the uri's second segment, as in contacts/5/display_photo; later
        // segments are not checked.
        File file = new File(photoDir, "display_photo_" + uri.getPathSegments().get(1));
        if (!file.exists()) {
            throw new FileNotFoundException(uri.toString());
        }
        // Opens the whole file read-only, from offset 0 to its length.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                file.length());
    }
}
