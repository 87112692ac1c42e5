/*
 * Clears the unread state of the conversation on screen in two places: the message store's read
 * flags and the roster's new-message marker.
 */
package com.oblezo.android.pico.xmpp;

import com.oblezo.android.engine.xmpp.XmppService;

/**
 * Marks the conversation on screen read.
 */
final class ResumeTask implements Runnable {
    final XMPPConversationActivity activity;

    ResumeTask(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // activity.contact must already be set when this runs.
        String jid = activity.contact.jid;
        XmppService.getInstance().getMessageStore().markRead(jid, true);
        XmppService.getInstance().getRoster().setHasNewMessages(jid, false);
    }
}
