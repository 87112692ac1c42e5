/*
 * Runs on the contact list activity's handler and shows its source again, using the activity's
 * stored list state.
 */
package com.oblezo.android.pico;

final class ContactListRefreshRunnable implements Runnable {
    private final ContactListUpdateListener parent;

    ContactListRefreshRunnable(ContactListUpdateListener parent) {
        this.parent = parent;
    }

    public final void run() {
        ContactListActivity.showSource(parent.activity, parent.activity.listState);
    }
}
