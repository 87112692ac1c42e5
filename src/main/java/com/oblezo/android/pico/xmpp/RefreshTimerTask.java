package com.oblezo.android.pico.xmpp;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. It calls access$3500 with false first, then access$4400.
 */
final class RefreshTimerTask extends TimerTask {

    final XMPPConversationActivity activity;

    RefreshTimerTask(XMPPConversationActivity xmppconversationactivity) {
        activity = xmppconversationactivity;
    }

    @Override
    public final void run() {
        XMPPConversationActivity.access$3500(activity, false);
        XMPPConversationActivity.access$4400(activity);
    }
}
