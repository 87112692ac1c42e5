/*
 * When the dial pad reports ready, posts a video icon update to the activity's handler; with no
 * handler the update is skipped.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.ui.DialPadReadyListener;

final class DialPadUpdateListener implements DialPadReadyListener {
    final DialPadActivity activity;

    DialPadUpdateListener(DialPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDialPadReady() {
        if (this.activity.handler != null) {
            this.activity.handler.post(new DialPadVideoIconUpdater(this));
        }
    }
}
