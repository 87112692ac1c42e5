/*
 * Dialog callback used for both buttons of the STUN retry dialog. Either choice closes the calling
 * activity's current screen.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.ui.DialogCallback;

final class RetryCallback implements DialogCallback {
    private final StunResultRunnable parent;

    RetryCallback(StunResultRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onAction() {
        parent.parent.activity.closeCurrentScreen();
    }
}
