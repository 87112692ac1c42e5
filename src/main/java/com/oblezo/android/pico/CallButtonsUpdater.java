package com.oblezo.android.pico;

/**
 * Updates the call buttons after a dialog changed state, on the screen's handler thread.
 */
final class CallButtonsUpdater implements Runnable {
    private final SipStateListener listener;

    CallButtonsUpdater(SipStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.updateCallButtons();
    }
}
