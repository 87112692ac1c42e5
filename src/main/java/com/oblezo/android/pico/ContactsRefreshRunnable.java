/*
 * Reloads the contact list for whichever source it shows when run, which may differ from the
 * source shown when the change was posted.
 */
package com.oblezo.android.pico;

final class ContactsRefreshRunnable implements Runnable {
    final ContactsChangeListener listener;

    ContactsRefreshRunnable(ContactsChangeListener contactsChangeListener) {
        this.listener = contactsChangeListener;
    }

    @Override
    public final void run() {
        ContactListActivity.showSource(this.listener.activity, this.listener.activity.listState);
    }
}
