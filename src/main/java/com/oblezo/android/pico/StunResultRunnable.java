/*
 * Reacts to a failed STUN result on the calling activity's handler. While logged in, it shows a
 * retry dialog whose buttons and back key all close the screen. When logged out, it closes the
 * screen directly. A successful result does nothing.
 */
package com.oblezo.android.pico;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.sip.StunResult;
import com.oblezo.android.pico.ui.ConnectionHelper;
import com.oblezo.android.pico.ui.DialogCallback;

final class StunResultRunnable implements Runnable {
    final StunResponseListener parent;

    private final StunResult result;

    StunResultRunnable(StunResponseListener parent, StunResult result) {
        this.parent = parent;
        this.result = result;
    }

    public final void run() {
        if (result != StunResult.SUCCESS) {
            if (PhoneCommands.isLoggedIn()) {
                DialogCallback callback = new RetryCallback(this);
                BackKeyListener backKeyListener = new BackKeyListener(this);
                // One callback serves both dialog actions. The back-key listener is attached to
                // the returned dialog, so pressing back also closes the screen.
                ConnectionHelper.showRetryDialog(parent.activity, callback, callback)
                        .setOnKeyListener(backKeyListener);
            } else {
                parent.activity.closeCurrentScreen();
            }
        }
    }
}
