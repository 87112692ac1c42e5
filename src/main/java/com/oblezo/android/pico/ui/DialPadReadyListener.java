package com.oblezo.android.pico.ui;

import com.oblezo.android.pico.events.EventBusListener;

/**
 * Told when the dial pad's state (its video button) is to be shown again.
 */
public interface DialPadReadyListener extends EventBusListener {
    void onDialPadReady();
}
