/*
 * Loads the device's e-mail addresses or phone numbers, depending on the invite screen's method,
 * as name and address pairs sorted by name, and stores them in the screen's contacts. show then
 * filters the stored list by the screen's search text, ignoring case, and fills the contact list
 * with multiple-choice rows. show is static and reads only the screen's fields, so it can run
 * again on the stored list without another query.
 */
package com.oblezo.android.pico;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device contacts that can be invited (their e-mail addresses, or their phone numbers
 * for SMS) and shows those that hold the search text, each as "name <address>".
 */
final class ContactLoadTask3 extends AsyncTask<Void, Void, List> {
    final InviteActivity activity;

    ContactLoadTask3(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final List doInBackground(Void... params) {
        // Any method other than EMAIL reads phone numbers.
        boolean email = activity.inviteMethod == InviteMethod.EMAIL;
        // the contact's name (Email.DISPLAY_NAME is the address's own label)
        String[] columns = email
                ? new String[] { ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.ADDRESS }
                : new String[] { ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER };
        List<String[]> contacts = new ArrayList<String[]>();
        Cursor cursor = activity.getContentResolver().query(email ? ContactsContract.CommonDataKinds.Email.CONTENT_URI
                : ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, columns[0]);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new String[] { cursor.getString(0), cursor.getString(1) });
            }
            cursor.close();
        }
        return contacts;
    }

    @Override
    protected final void onPostExecute(List contacts) {
        activity.contacts = contacts;
        show(activity);
    }

    /** Shows the contacts that hold the search text. */
    static void show(InviteActivity activity) {
        List<String> rows = new ArrayList<String>();
        String query = activity.searchQuery.toLowerCase();
        for (Object o : activity.contacts) {
            String[] contact = (String[]) o;
            String row = contact[0] + " <" + contact[1] + ">";
            // The match is on the whole row, so "ann" finds a contact named Ann or an address
            // containing ann. An empty query keeps every row.
            if (row.toLowerCase().contains(query)) {
                rows.add(row);
            }
        }
        activity.contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        activity.contactList.setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_multiple_choice, rows));
    }
}
