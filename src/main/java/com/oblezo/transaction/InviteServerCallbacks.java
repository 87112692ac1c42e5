package com.oblezo.transaction;

import com.oblezo.sip.stack.message.SipRequest;

/** Told what happens to an INVITE server transaction. */
public interface InviteServerCallbacks extends ServerCallbacks {

    /** The INVITE waits for an answer. */
    void onPendingRequest(ServerInviteTransaction transaction, SipRequest request);

    /** No ACK came for the final 3xx-6xx response in time (timer H). */
    void onAckTimeout(ServerInviteTransaction transaction);
}
