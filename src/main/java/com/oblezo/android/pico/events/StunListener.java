package com.oblezo.android.pico.events;

import com.oblezo.android.pico.sip.StunResult;

/**
 * Told how the STUN request of an outgoing call ended.
 */
public interface StunListener extends EventBusListener {
    void onStunResult(StunResult result);
}
