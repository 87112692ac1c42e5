/*
 * Shared base for the transaction callbacks of in-dialog requests other than INVITE and BYE.
 * Subclasses inherit the logging and the request filter, and override onResponse only where a
 * response changes dialog state, as the UPDATE callbacks do to restart the session timer. Every
 * other method here is final, so timeouts, transport errors and request acceptance behave the same
 * way in each subclass.
 */
package com.oblezo.sip.dialog;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.tls.TransportInfo;
import com.oblezo.transaction.ClientTransaction;
import com.oblezo.transaction.TransactionCallbacks;

/**
 * Callbacks of a request that a dialog sends besides INVITE and BYE (UPDATE, PRACK, REFER,
 * NOTIFY): responses and failures are logged; the request passes the dialog's filter.
 */
abstract class InDialogCallbacks implements TransactionCallbacks {
    /**
     * The dialog the request belongs to; subclasses read it when a response has to change dialog
     * state.
     */
    final Dialog2 dialog;

    InDialogCallbacks(Dialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(ClientTransaction transaction, CallEndReason response, TransportInfo target) {
        // By default a response is only logged with its method and status code, whatever its
        // class.
        LogUtils.logDebug("Dialog", transaction.getRequest().getMethod() + " response " + response.getStatusCode());
    }

    @Override
    public final void onResponseTimeout(ClientTransaction transaction) {
        LogUtils.logWarn("Dialog", transaction.getRequest().getMethod() + " response timeout " + dialog.getDialogId());
    }

    @Override
    public final void onTransportError(ClientTransaction transaction, Throwable error) {
        LogUtils.logWarn("Dialog", transaction.getRequest().getMethod() + " transport error " + error);
    }

    @Override
    public final void onProceedingTimeout(ClientTransaction transaction) {
        // A proceeding timeout is logged exactly like a response timeout, with the dialog id.
        onResponseTimeout(transaction);
    }

    @Override
    public final boolean acceptRequest(SipRequest request, TransportInfo target) {
        // The dialog decides which requests this transaction takes; the callbacks add no rule of
        // their own.
        return dialog.acceptRequest(request, target);
    }
}
