/*
 * Reacts to a sync check on the contact list: success starts the current adapter's syncer, and
 * failure only refreshes the status icon.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.sync.SyncCallback;

final class ContactSyncCallback implements SyncCallback {
    final ContactListActivity activity;

    ContactSyncCallback(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSyncResult(boolean result) {
        if (result) {
            // A failure to start is printed and swallowed, and the icon is not refreshed on this
            // path.
            try {
                this.activity.adapter.getSyncer().start();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        this.activity.refreshStatusIcon();
    }
}
