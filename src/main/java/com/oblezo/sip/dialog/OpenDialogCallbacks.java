package com.oblezo.sip.dialog;

import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.tls.TransportInfo;

/** Told what happens in a dialog: its end, re-INVITEs and UPDATEs both ways, other requests. */
public interface OpenDialogCallbacks {

    /** message is the BYE, CANCEL or final response that ended the dialog, or null. */
    void onClosed(Dialog2 dialog, StateChangeReason reason, SipMessage message);

    /** A re-INVITE (invite true) or UPDATE came: answer it with sendReinviteResponse or sendUpdateResponse. */
    void reinviteRequest(Dialog2 dialog, boolean invite, SipRequest request);

    void onReinviteAck(Dialog2 dialog, SipRequest ack);

    void onReinviteProvisionalResponse(Dialog2 dialog, CallEndReason response);

    /** A 2xx to our re-INVITE: acknowledge it with sendReinviteAck. */
    void onReinviteSuccessResponse(Dialog2 dialog, CallEndReason response);

    void onReinviteFailed(ReinviteResult result);

    void onUnhandledMessage(SipMessage message, TransportInfo target);
}
