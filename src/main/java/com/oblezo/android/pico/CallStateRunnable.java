/*
 * Runs on the calling activity's handler after a call-state change and enables that activity's
 * hangup button.
 */
package com.oblezo.android.pico;

final class CallStateRunnable implements Runnable {
    private final CallStateListener parent;

    CallStateRunnable(CallStateListener parent) {
        this.parent = parent;
    }

    public final void run() {
        parent.activity.enableHangupButton();
    }
}
