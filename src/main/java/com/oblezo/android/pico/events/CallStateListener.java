package com.oblezo.android.pico.events;

/**
 * Told when the current call session has changed.
 */
public interface CallStateListener extends EventBusListener {
    void onCallStateChanged();
}
