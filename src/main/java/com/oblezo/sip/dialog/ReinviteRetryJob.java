/*
 * Runs a held request once through the dialog's normal request path, then returns 0, as the other
 * one-shot dialog jobs do.
 */
package com.oblezo.sip.dialog;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.util.RecurringJob;
import com.oblezo.tls.TransportInfo;

/** Takes up a re-INVITE that came while the dialog was still opening or modifying. */
final class ReinviteRetryJob extends RecurringJob {
    private final Dialog2 dialog;
    private final SipRequest request;
    private final TransportInfo target;

    ReinviteRetryJob(Dialog2 dialog, SipRequest request, TransportInfo target) {
        super(false, false);
        this.dialog = dialog;
        this.request = request;
        this.target = target;
    }

    @Override
    public long runJob() {
        try {
            dialog.onRequest(request, target);
        } catch (Exception e) {
            LogUtils.logWarnException("Dialog", "queued reINVITE", e);
        } finally {
            // The flag is cleared whether or not onRequest threw, so it never stays set after this
            // run.
            dialog.reinviteQueued = false;
        }
        return 0;
    }
}
