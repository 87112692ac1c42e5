/*
 * Updates the settings screen's billing message when the posted call-state event runs.
 */
package com.oblezo.android.pico;

final class RefreshRunnable2 implements Runnable {
    final RefreshCallback owner;

    // constructor
    RefreshRunnable2(RefreshCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.updateBillingMessage();
    }
}
