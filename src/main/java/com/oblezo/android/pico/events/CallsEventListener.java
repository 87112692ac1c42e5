package com.oblezo.android.pico.events;

/**
 * Told when the list of calls has changed.
 */
public interface CallsEventListener extends EventBusListener {
    void onCallsChanged(boolean fromCache);
}
