/*
 * Searches the contacts provider's phone rows, off the main thread, for numbers that contain the
 * typed digits. It builds one ContactInfo per matching row, each holding only that number. On the
 * main thread it stores the list in the screen's searchResults and shows the first match in the
 * header with the search text. It then swipes to the dial pad page, whether or not anything
 * matched.
 */
package com.oblezo.android.pico;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.contacts.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up, off the main thread, the address book's contacts that have a number with the dialled
 * digits in it, each with that number as its phone; the header shows the first of them.
 */
final class ContactLoadTask extends AsyncTask<String, Void, List> {
    private final BaseDialPadHeaderActivity activity;
    private String text;

    ContactLoadTask(BaseDialPadHeaderActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List doInBackground(String... digits) {
        // Kept in a field so that onPostExecute can pass the same text to showContactMatch.
        text = digits[0];
        List matches = new ArrayList();
        // The digits go into a LIKE pattern, so "52" matches any number that holds 52 anywhere. A
        // contact with two matching numbers yields two entries.
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_ID },
                ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?", new String[] { "%" + text + "%" }, null);
        if (cursor != null) {
            // A cancelled task stops reading rows; AsyncTask then calls onCancelled rather than
            // onPostExecute, so the partial list never reaches the screen.
            while (cursor.moveToNext() && !isCancelled()) {
                ContactInfo match = new ContactInfo();
                // The column indexes follow the projection order: 0 id, 1 name, 2 number, 3 photo
                // id.
                match.contactId = cursor.getLong(0);
                match.name = cursor.getString(1);
                match.nativePhotoId = cursor.getLong(3);
                match.initEntryLists();
                ContactEntry phone = new ContactEntry();
                phone.contactId = match.contactId;
                phone.setNumber(cursor.getString(2));
                match.addPhone(phone);
                matches.add(match);
            }
            cursor.close();
        }
        return matches;
    }

    @Override
    protected void onPostExecute(List matches) {
        activity.searchResults = matches;
        if (!matches.isEmpty()) {
            activity.showContactMatch((ContactInfo) matches.get(0), text);
        }
        activity.swipePage(HeaderState.DIALPAD);
    }
}
