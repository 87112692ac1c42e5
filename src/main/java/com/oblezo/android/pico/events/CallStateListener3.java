package com.oblezo.android.pico.events;

/**
 * Told when a call is established.
 */
public interface CallStateListener3 extends EventBusListener {
    void onCallEstablished(String dialogId);
}
