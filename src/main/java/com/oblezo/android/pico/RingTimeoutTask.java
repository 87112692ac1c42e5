package com.oblezo.android.pico;

import com.oblezo.log.LogUtils;

import java.util.TimerTask;

/**
 * Rejects the ringing call that nobody answered in time; the call's end closes the screen.
 */
final class RingTimeoutTask extends TimerTask {
    private final IncomingCallActivity activity;

    RingTimeoutTask(IncomingCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LogUtils.logDebug("IncCall", "ring timeout");
        activity.rejectCall();
    }
}
