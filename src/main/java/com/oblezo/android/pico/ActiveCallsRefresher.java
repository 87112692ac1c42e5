package com.oblezo.android.pico;

/**
 * Shows the calls as they now are, on the screen's handler thread.
 */
final class ActiveCallsRefresher implements Runnable {
    private final ActiveCallsListener listener;

    ActiveCallsRefresher(ActiveCallsListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.refreshScreen();
    }
}
