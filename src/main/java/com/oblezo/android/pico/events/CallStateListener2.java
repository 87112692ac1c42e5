package com.oblezo.android.pico.events;

/**
 * Told when a dialog of the call changes state (early media, re-INVITE, modification).
 */
public interface CallStateListener2 extends EventBusListener {
    void onStateChanged();
}
