/*
 * Rebuilds the contact search list when the roster changes. The contacts passed in are ignored; a
 * new LoadContactsTask loads the list instead.
 */
package com.oblezo.android.pico.xmpp;

import com.oblezo.android.engine.xmpp.roster.ContactListener;

import java.util.List;

/**
 * Loads the contact search's list again when the roster changes.
 */
final class SearchContactListener implements ContactListener {
    final XmppSearchContactsListActivity activity;

    SearchContactListener(XmppSearchContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRosterChanged(List contacts) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped until the list view exists, so a roster change that arrives before the
                // screen is set up starts no load.
                if (activity.listView != null) {
                    new LoadContactsTask(activity).execute();
                }
            }
        });
    }
}
