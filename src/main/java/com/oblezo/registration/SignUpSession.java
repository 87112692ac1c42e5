package com.oblezo.registration;

/** Told how a CallSession.modify (hold, resume, video) ended: the re-INVITE's answer or failure. */
public interface SignUpSession {

    void onModifyResult(CallSession session, boolean success);
}
