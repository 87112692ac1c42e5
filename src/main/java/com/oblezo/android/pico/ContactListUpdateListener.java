/*
 * Receives contact changes and posts a refresh to the contact list activity's second handler. If
 * that handler is null, the change is ignored.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.contacts.ContactChangeListener;

final class ContactListUpdateListener implements ContactChangeListener {
    final ContactListActivity activity;

    ContactListUpdateListener(ContactListActivity activity) {
        this.activity = activity;
    }

    public final void onContactChanged() {
        if (activity.handler2 != null) {
            activity.handler2.post(new ContactListRefreshRunnable(this));
        }
    }
}
