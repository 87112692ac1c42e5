package com.oblezo.sip.dialog;

import com.oblezo.sip.stack.message.CallEndReason;

/** Told of the responses to the INVITE that opens a dialog; a 2xx is to be acknowledged (sendAck). */
public interface ClientDialogCallbacks {

    void onProvisionalResponse(Dialog2 dialog, CallEndReason response);

    void onSuccessResponse(Dialog2 dialog, CallEndReason response);
}
