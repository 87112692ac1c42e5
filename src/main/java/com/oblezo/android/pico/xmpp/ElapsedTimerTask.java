/*
 * Runs on the Timer thread and posts an ElapsedTimeUpdater to the activity's handler, so the
 * update runs on that handler's thread.
 */
package com.oblezo.android.pico.xmpp;

import java.util.TimerTask;

final class ElapsedTimerTask extends TimerTask {

    final XMPPConversationActivity activity;

    ElapsedTimerTask(XMPPConversationActivity xmppconversationactivity) {
        activity = xmppconversationactivity;
    }

    @Override
    public final void run() {
        activity.handler.post(new ElapsedTimeUpdater(this));
    }
}
