package com.oblezo.android.pico;

/**
 * Shows the current call session's icons and buttons again, on the screen's handler thread.
 */
final class CallRefreshRunnable implements Runnable {
    private final BaseCallListener listener;

    CallRefreshRunnable(BaseCallListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.refreshCallUi();
    }
}
