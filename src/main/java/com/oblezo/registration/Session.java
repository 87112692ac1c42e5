package com.oblezo.registration;

import com.oblezo.sip.dialog.DialogState;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipMessage;

/** The application's side of the stack: registration and calls. */
public interface Session {

    void onLoginInProgress(Account2 account);

    /** States: 0 unregistered, 1 registered; response is the REGISTER's answer, or null. */
    void onLoginStateChanged(Account2 account, int newState, int oldState, CallEndReason response);

    /**
     * The call ended. reason: 1 cancelled by the caller before an answer (missed), 2 timeout or
     * transport error, 3 rejected (message is the final response), 4 BYE from the far end,
     * 5 hung up here, 6 an incoming call hung up here before the answer.
     */
    void onTerminated(CallSession session, int reason, SipMessage message);

    void onCallProgress(CallSession session, int statusCode, CallEndReason response);

    /** unaccountedCall: a call to be replaced by this one, or null. */
    void onIncomingSession(CallSession session, CallSession unaccountedCall);

    void onSessionStateChanged(CallSession session, DialogState oldState, DialogState newState);

    /** The negotiated media changed (getAudioMedia(true) against getAudioMedia(false)). */
    void onRtpChanged(CallSession session, boolean isModifying);

    void onIncomingPrack(CallSession session);

    /** A re-INVITE (tentative false) or UPDATE came; getLastInvite gives it. */
    void onIncomingReinvite(CallSession session, boolean tentative);

    int onRedirectConfirmation(CallSession session);

    void onClearCodecs(CallSession session);
}
