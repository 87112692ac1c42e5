package com.oblezo.android.pico;

import com.oblezo.android.pico.events.ConnectionStateListener;

/**
 * Refreshes the screen's information bar when the login or connection state changes.
 */
final class PicoRefreshListener implements ConnectionStateListener {
    private final BasePicoActivity activity;

    PicoRefreshListener(BasePicoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged() {
        activity.refreshInfoBar();
    }
}
