/*
 * Dialog key listener that treats the back key as a request to close the current screen of the
 * calling activity. It reaches that activity through the owning STUN-result runnable and consumes
 * only the back key.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    private final StunResultRunnable parent;

    BackKeyListener(StunResultRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result;
        // Key code 4 is the Android back key. Returning true marks the event as handled, and
        // returning false lets every other key reach the dialog's normal handling.
        if (keyCode == 4) {
            parent.parent.activity.closeCurrentScreen();
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
