/*
 * Runs on the calling activity's handler once a call is established, clearing the call session and
 * then finishing the calling activity.
 */
package com.oblezo.android.pico;

import com.oblezo.android.infra.CallSessionUtils;
import com.oblezo.log.LogUtils;

final class EstablishedCallRunnable implements Runnable {
    private final EstablishedCallListener parent;

    EstablishedCallRunnable(EstablishedCallListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        LogUtils.logDebug("Calling", "close CallingActivity");
        // The session is cleared before finish, so it is reset even though the activity is going
        // away.
        CallSessionUtils.clearSession();
        parent.activity.finish();
    }
}
