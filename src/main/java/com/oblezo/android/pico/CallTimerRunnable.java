package com.oblezo.android.pico;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.log.GeneralUtils;

/**
 * Shows the duration of the active call on the call screen and runs again a second later, until
 * cancelled.
 */
final class CallTimerRunnable implements Runnable {
    private final BaseCallActivity activity;
    private boolean cancelled;

    CallTimerRunnable(BaseCallActivity activity) {
        this.activity = activity;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled || activity.handler == null) {
            return;
        }
        long start = PhoneCommands.getCallStartTime(PhoneCommands.getActiveSession());
        if (activity.timerView != null) {
            activity.timerView.setText(start == -1 ? ""
                    : GeneralUtils.formatDuration(System.currentTimeMillis() - start));
        }
        activity.handler.postDelayed(this, 1000);
    }
}
