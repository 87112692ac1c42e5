package com.oblezo.sip.dialog;

import com.oblezo.sip.stack.message.SipRequest;

/** Told of the ACK that confirms a dialog opened by an incoming INVITE. */
public interface ServerDialogCallbacks {

    void onAck(Dialog2 dialog, SipRequest ack);
}
