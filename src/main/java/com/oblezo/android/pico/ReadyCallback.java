/*
 * Receives connection-state changes and posts a ReadyPostRunnable to the activity's handler; while
 * that handler is null, the change is simply dropped.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.events.ConnectionStateListener;

final class ReadyCallback implements ConnectionStateListener {
    final SettingsActivity activity;

    // basically constructor
    ReadyCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged() {
        if (activity.handler != null) {
            activity.handler.post(new ReadyPostRunnable(this));
        }
    }
}
