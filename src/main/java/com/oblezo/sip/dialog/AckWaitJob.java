package com.oblezo.sip.dialog;

import com.oblezo.sip.stack.util.RecurringJob;

/**
 * A closed dialog stays known for a while, to answer the ACK, BYE and responses still on their
 * way; then it leaves the DialogManager.
 */
final class AckWaitJob extends RecurringJob {
    private final Dialog2 dialog;

    AckWaitJob(Dialog2 dialog) {
        super(false, false);
        this.dialog = dialog;
    }

    @Override
    public long runJob() {
        DialogManager.remove(dialog);
        dialog.dispose();
        return 0;
    }
}
