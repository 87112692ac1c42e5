/*
 * Receives call-state changes and posts a runnable to the calling activity's handler, where the
 * hangup button gets enabled.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.events.CallStateListener2;

final class CallStateListener implements CallStateListener2 {
    final CallingActivity activity;

    CallStateListener(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged() {
        // When the activity has no handler, the change is dropped.
        if (activity.handler != null) {
            activity.handler.post(new CallStateRunnable(this));
        }
    }
}
