/*
 * Logs an established call's dialog id and posts a runnable to the calling activity's handler that
 * closes that activity.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.events.CallStateListener3;
import com.oblezo.log.LogUtils;

final class EstablishedCallListener implements CallStateListener3 {
    final CallingActivity activity;

    EstablishedCallListener(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallEstablished(String dialogId) {
        LogUtils.logInfo("Calling", "establishedCall: " + dialogId);
        // The dialog id is only logged; the posted runnable is not given it.
        if (activity.handler != null) {
            activity.handler.post(new EstablishedCallRunnable(this));
        }
    }
}
