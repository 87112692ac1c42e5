package com.oblezo.android.pico.xmpp;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. It shows the status again, then clears the hide timer.
 */
final class RefreshTimerTask extends TimerTask {

    final XMPPConversationActivity activity;

    RefreshTimerTask(XMPPConversationActivity xmppconversationactivity) {
        activity = xmppconversationactivity;
    }

    @Override
    public final void run() {
        XMPPConversationActivity.showStatus(activity, false);
        XMPPConversationActivity.clearHideTimer(activity);
    }
}
