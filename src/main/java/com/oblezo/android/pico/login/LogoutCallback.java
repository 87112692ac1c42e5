package com.oblezo.android.pico.login;

/**
 * Runs once the engine has logged out during a shutdown (or its timeout passed): the app's
 * services stop, and in normal mode the process ends when the push side has closed too.
 */
final class LogoutCallback implements Runnable {

    private final boolean closeActivities;
    private final boolean normalMode;

    LogoutCallback(boolean closeActivities, boolean normalMode) {
        this.closeActivities = closeActivities;
        this.normalMode = normalMode;
    }

    @Override
    public void run() {
        BasePicoStart.sipExited = true;
        BasePicoStart.cleanup(closeActivities);
        if (normalMode) {
            BasePicoStart.killIfExited();
        }
    }
}
