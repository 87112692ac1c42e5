package com.oblezo.transaction;

import com.oblezo.sip.stack.message.SipMessage;

/** Told what happens to a server transaction. */
public interface ServerCallbacks {

    void onTransportError(ServerTransaction transaction, Throwable error);

    /** A CANCEL came for the request of transaction. */
    void onCancel(ServerTransaction transaction, SipMessage cancel);
}
