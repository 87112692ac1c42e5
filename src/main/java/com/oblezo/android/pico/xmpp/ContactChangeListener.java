/*
 * Receives roster change callbacks and posts the work to the activity's handler, so the status
 * refresh runs on that handler's thread rather than on the caller's.
 */
package com.oblezo.android.pico.xmpp;

import com.oblezo.android.engine.xmpp.roster.ContactListener;

import java.util.List;

/**
 * Shows the contact's status again when the roster changes.
 */
final class ContactChangeListener implements ContactListener {
    final XMPPConversationActivity activity;

    ContactChangeListener(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRosterChanged(List contacts) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped while no contact is loaded or while messages are being selected; the
                // check is made when the post runs, not when the roster changed.
                if (activity.contact != null && !activity.selectionMode) {
                    XMPPConversationActivity.refreshStatus(activity);
                }
            }
        });
    }
}
