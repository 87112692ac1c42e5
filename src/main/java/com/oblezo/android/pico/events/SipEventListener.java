package com.oblezo.android.pico.events;

import com.oblezo.android.pico.incoming.IncomingCallAction;

/**
 * Told what the remote device did with the ringing call.
 */
public interface SipEventListener extends EventBusListener {
    void onSipEvent(IncomingCallAction event);
}
