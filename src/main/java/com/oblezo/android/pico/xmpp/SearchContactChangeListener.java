/*
 * Rebuilds the contact search list after the address book changes by starting a fresh
 * LoadContactsTask.
 */
package com.oblezo.android.pico.xmpp;

import com.oblezo.android.pico.contacts.ContactChangeListener;

/**
 * Loads the contact search's list again when the address book's contacts change.
 */
final class SearchContactChangeListener implements ContactChangeListener {
    final XmppSearchContactsListActivity activity;

    SearchContactChangeListener(XmppSearchContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContactChanged() {
        // Posting to the activity's handler starts the task on that handler's thread, whatever
        // thread the change arrived on.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                new LoadContactsTask(activity).execute();
            }
        });
    }
}
