/*
 * Calls PhoneCommands.loginDefault on whatever thread runs it; the owner field is stored but not
 * read in run.
 */
package com.oblezo.android.pico;

import com.oblezo.android.engine.PhoneCommands;

final class NetworkModeRunnable implements Runnable {
    final NetworkModeToggleListener owner;

    // basically constructor
    NetworkModeRunnable(NetworkModeToggleListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        PhoneCommands.loginDefault();
    }
}
