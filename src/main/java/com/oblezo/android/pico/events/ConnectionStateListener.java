package com.oblezo.android.pico.events;

/**
 * Told when the login or connection state, or the client's status, has changed.
 */
public interface ConnectionStateListener extends EventBusListener {
    void onStateChanged();
}
