/*
 * Refreshes four parts of the settings screen in order: info bar, carrier status, call-forwarding
 * status and account name. It runs on the handler's thread.
 */
package com.oblezo.android.pico;

final class ReadyPostRunnable implements Runnable {
    final ReadyCallback owner;

    // basically constructor
    ReadyPostRunnable(ReadyCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.refreshInfoBar();
        owner.activity.refreshCarrierStatus();
        owner.activity.updateCallForwardingStatus();
        owner.activity.refreshAccountName();
    }
}
