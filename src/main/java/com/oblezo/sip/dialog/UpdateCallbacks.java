package com.oblezo.sip.dialog;

import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.tls.TransportInfo;
import com.oblezo.transaction.ClientTransaction;

/** Callbacks of the UPDATE that refreshes the session: its 2xx restarts the session timer. */
final class UpdateCallbacks extends InDialogCallbacks {

    UpdateCallbacks(Dialog2 dialog) {
        super(dialog);
    }

    @Override
    public void onResponse(ClientTransaction transaction, CallEndReason response, TransportInfo target) {
        super.onResponse(transaction, response, target);
        if (response.isSuccess() && dialog.sessionTimerEnabled) {
            dialog.sessionTimerClientReceiveOk(response);
        }
    }
}
