package com.oblezo.android.engine;

import com.oblezo.android.pico.login.LoginManager;

/**
 * Runs on the SIP stack's thread once it is set up: the codecs of a login result that the app
 * already holds (a restored session), before the first call.
 */
final class StackInitTask implements Runnable {

    @Override
    public void run() {
        if (LoginManager.getLoginResult() != null) {
            PhoneCommands.setCodecsForCms();
        }
    }
}
