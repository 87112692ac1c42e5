package com.oblezo.sip.dialog;

import com.oblezo.sip.stack.util.RecurringJob;

/** 32 s after a 2xx to an INVITE without its ACK: the dialog times out. */
final class DialogTimeoutJob extends RecurringJob {
    private final Dialog2 dialog;

    DialogTimeoutJob(Dialog2 dialog) {
        super(false, false);
        this.dialog = dialog;
    }

    @Override
    public long runJob() {
        dialog.timeoutCallback();
        return 0;
    }
}
