/*
 * Builds the contact search's list off the UI thread: filters the roster, sorts it by display name
 * ignoring case, and on the UI thread hands it to the activity and its adapter.
 */
package com.oblezo.android.pico.xmpp;

import android.os.AsyncTask;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.model.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the chat contacts (without the group chats unless asked), sorted by name, into the
 * contact search's list.
 */
final class LoadContactsTask extends AsyncTask<Void, Void, List> {
    final XmppSearchContactsListActivity activity;

    LoadContactsTask(XmppSearchContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final List doInBackground(Void... params) {
        List<Contact> contacts = new ArrayList<Contact>();
        for (Object o : XmppService.getInstance().getRoster().getContacts()) {
            Contact contact = (Contact) o;
            // Plain contacts always pass; group chats pass only when groups were asked for and the
            // screen is not picking group members, so withGroups true with mucMode true still
            // drops every group chat.
            if (!contact.group || (activity.withGroups && !activity.mucMode)) {
                contacts.add(contact);
            }
        }
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact a, Contact b) {
                // Case is ignored, so "alice" sorts before "Bob".
                return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
            }
        });
        return contacts;
    }

    @Override
    protected final void onPostExecute(List contacts) {
        // With no list view there is nothing to fill, so the result is dropped.
        if (activity.listView == null) {
            return;
        }
        activity.contacts = contacts;
        activity.adapter.setContacts(contacts);
        // The adapter already holds the sorted list when it is attached here.
        activity.listView.setAdapter(activity.adapter);
        activity.isRtlLanguage();
        XmppSearchContactsListActivity.access$3100(activity);
    }
}
