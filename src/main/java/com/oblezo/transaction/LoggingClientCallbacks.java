/*
 * Provides callbacks that only log client transaction events and accept every request before
 * sending. ClientTransaction uses one shared instance for the CANCEL transactions it starts, so
 * their responses, timeouts and errors go only to the log. Transport errors are always logged; the
 * other events depend on the log level.
 */
package com.oblezo.transaction;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.tls.TransportInfo;

public final class LoggingClientCallbacks implements TransactionCallbacks {
    @Override
    public final void onProceedingTimeout(ClientTransaction clientTransaction) {
        if (LogUtils.isLoggable(4))
            LogUtils.logInfo("Transaction", "CancelClientTransactionCallbacks: proceeding timeout" + clientTransaction);
    }

    @Override
    public final void onResponse(ClientTransaction clientTransaction, CallEndReason msg, TransportInfo transportInfo) {
        if (LogUtils.isLoggable(3))
            LogUtils.logDebug("Transaction", "CancelClientTransactionCallbacks: " + clientTransaction + " " + msg);
    }

    @Override
    public final void onTransportError(ClientTransaction clientTransaction, Throwable ex) {
        LogUtils.logError("Transaction", "CancelClientTransactionCallbacks: transport error: " + ex + " " + clientTransaction);
    }

    /**
     * Returning true lets start() go on to the first send.
     */
    @Override
    public final boolean acceptRequest(SipRequest sipRequest, TransportInfo transportInfo) {
        return true;
    }

    @Override
    public final void onResponseTimeout(ClientTransaction clientTransaction) {
        if (LogUtils.isLoggable(4))
            LogUtils.logInfo("Transaction", "CancelClientTransactionCallbacks: response timeout" + clientTransaction);
    }
}
