package com.oblezo.android.pico.xmpp;

import com.oblezo.android.engine.xmpp.XmppService;

/**
 * Reads the server's roster (and so the contact's presence) anew, then shows the contact's status.
 */
final class PresenceTask implements Runnable {
    final XMPPConversationActivity activity;
    final boolean skipStatus;

    PresenceTask(XMPPConversationActivity activity, boolean skipStatus) {
        this.activity = activity;
        this.skipStatus = skipStatus;
    }

    @Override
    public final void run() {
        XmppService.getInstance().refresh();
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                XMPPConversationActivity.showStatus(activity, skipStatus);
                activity.showLastSeen();
            }
        });
    }
}
