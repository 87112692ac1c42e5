/*
 * Turns each call-state change into a RefreshRunnable2 posted on the activity's handler; while the
 * handler is null, changes are ignored rather than queued.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.events.CallStateListener;

final class RefreshCallback implements CallStateListener {
    final SettingsActivity activity;

    // constructor
    RefreshCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallStateChanged() {
        if (activity.handler != null) {
            activity.handler.post(new RefreshRunnable2(this));
        }
    }
}
