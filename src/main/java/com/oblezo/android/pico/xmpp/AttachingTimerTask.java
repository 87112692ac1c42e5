package com.oblezo.android.pico.xmpp;

import java.util.TimerTask;

/**
 * Two seconds after the last change of the caption: no longer writing.
 */
final class AttachingTimerTask extends TimerTask {
    final XmppAttachingActivity activity;

    AttachingTimerTask(XmppAttachingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        XmppAttachingActivity.access$2600(activity);
        XmppAttachingActivity.access$1900(activity);
        XmppAttachingActivity.access$1400(activity, false);
    }
}
