package com.oblezo.android.pico.events;

import com.oblezo.sip.stack.message.CallEndReason;

/**
 * Told when a call has ended, with the last SIP response (or null) and the engine's reason code.
 */
public interface SipStateListener extends EventBusListener {
    void onCallEnded(CallEndReason reason, int reasonCode);
}
