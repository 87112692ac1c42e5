package com.oblezo.android.engine;

/**
 * Runs on the SIP stack's thread once the account is registered: the codecs of the login result
 * for the current network.
 */
final class PostLoginTask implements Runnable {

    @Override
    public void run() {
        PhoneCommands.setCodecsForCms();
    }
}
