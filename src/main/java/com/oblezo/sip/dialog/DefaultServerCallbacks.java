/*
 * Serves as server-transaction callbacks that only log: a transport error as a warning and a
 * CANCEL at debug level. Neither sends a response or changes any state here.
 */
package com.oblezo.sip.dialog;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.transaction.ServerCallbacks;
import com.oblezo.transaction.ServerTransaction;

/** Callbacks of the dialog's server transactions for NOTIFY and UPDATE: they only log. */
final class DefaultServerCallbacks implements ServerCallbacks {

    @Override
    public void onTransportError(ServerTransaction transaction, Throwable error) {
        LogUtils.logWarn("Dialog", "transport error in " + transaction + ": " + error);
    }

    /**
     * The CANCEL gets no handling beyond the log line; the transaction it names goes on unchanged.
     */
    @Override
    public void onCancel(ServerTransaction transaction, SipMessage cancel) {
        LogUtils.logDebug("Dialog", "CANCEL for " + transaction + " ignored");
    }
}
