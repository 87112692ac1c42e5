package com.oblezo.sip.dialog;

import com.oblezo.sip.stack.util.RecurringJob;

/**
 * Session timer (RFC 4028). The refresher's job sends the refresh (re-INVITE or UPDATE) and keeps
 * trying while a re-INVITE is pending; the session expires afterLastTry millis after its run. The
 * other side's job ends the session when no refresh came in time.
 */
final class SessionTimerJob extends RecurringJob {
    private static final long RETRY_DELAY = 1000L;
    private final Dialog2 dialog;
    private final boolean refresher;
    private long afterLastTry;

    SessionTimerJob(Dialog2 dialog, long afterLastTry) {
        super(false, false);
        this.dialog = dialog;
        this.refresher = true;
        this.afterLastTry = afterLastTry;
    }

    SessionTimerJob(Dialog2 dialog) {
        super(false, false);
        this.dialog = dialog;
        this.refresher = false;
    }

    /** millis until the session expires */
    long getRemainingTime() {
        return getNextCallDelay() + (refresher ? afterLastTry : 0);
    }

    @Override
    public long runJob() {
        if (!refresher) {
            dialog.sessionTimeout();
            return 0;
        }
        if (dialog.sessionTimerStartRefresher()) {
            return 0;
        }
        if (afterLastTry <= RETRY_DELAY) {
            dialog.sessionTimeout();
            return 0;
        }
        afterLastTry -= RETRY_DELAY;
        return RETRY_DELAY;
    }
}
