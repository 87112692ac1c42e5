/*
 * Receives the STUN check result and marks the last call as missed unless it succeeded. It then
 * posts the result to the calling activity's handler for the UI response.
 */
package com.oblezo.android.pico;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.events.StunListener;
import com.oblezo.android.pico.sip.StunResult;
import com.oblezo.log.LogUtils;

final class StunResponseListener implements StunListener {
    final CallingActivity activity;

    StunResponseListener(CallingActivity activity) {
        this.activity = activity;
    }

    public final void onStunResult(StunResult result) {
        LogUtils.logInfo("Calling", "stunResponse, result = " + result + " handler "
                + activity.handler);
        // The missed flag is set on the delivering thread, even when there is no handler to show
        // anything.
        if (result != StunResult.SUCCESS) {
            PhoneCommands.lastCallMissed = true;
        }
        if (activity.handler != null) {
            activity.handler.post(new StunResultRunnable(this, result));
        }
    }
}
