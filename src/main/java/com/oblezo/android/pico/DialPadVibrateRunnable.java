/*
 * Gives a 40 millisecond vibration on the dial pad's vibrator, but only when the ringer's vibrate
 * state is enabled.
 */
package com.oblezo.android.pico;

import com.oblezo.android.infra.Ringer;
import com.oblezo.android.infra.VibrateMode;

final class DialPadVibrateRunnable implements Runnable {
    final DialPadActivity activity;

    DialPadVibrateRunnable(DialPadActivity dialPadActivity) {
        this.activity = dialPadActivity;
    }

    @Override
    public final void run() {
        if (Ringer.getVibrateState(this.activity) == VibrateMode.VIBRATE_ENABLED) {
            this.activity.vibrator.vibrate(40);
        }
    }
}
