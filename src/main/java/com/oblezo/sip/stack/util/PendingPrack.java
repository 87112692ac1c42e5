/*
 * Resends a reliable provisional response from the scheduler until it is canceled, the delay
 * doubling each run.
 */
package com.oblezo.sip.stack.util;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.transaction.ServerInviteTransaction;

/** Sends a reliable provisional response again, T1 doubling, until its PRACK cancels the job. */
public final class PendingPrack extends RecurringJob {
    private final ServerInviteTransaction transaction;
    private final CallEndReason response;
    private long delay = 500;

    PendingPrack(ServerInviteTransaction transaction, CallEndReason response) {
        // Marked as a retransmission, not a keep-alive.
        super(true, false);
        this.transaction = transaction;
        this.response = response;
    }

    @Override
    public long runJob() {
        // Scheduled at 500 ms, the job resends six times, 500, 1000, 2000, 4000, 8000 and 16000 ms
        // apart, and the seventh run, 32000 ms later, ends without sending.
        if (delay >= 32000) {
            return 0;
        }
        try {
            transaction.sendResponse(response);
        } catch (TransportException e) {
            LogUtils.logWarnException("Dialog", "reliable provisional response resend", e);
            // A send failure ends the resends instead of retrying.
            return 0;
        }
        delay *= 2;
        return delay;
    }
}
