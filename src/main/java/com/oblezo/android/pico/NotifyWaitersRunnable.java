/*
 * Wakes every thread waiting on SettingsActivity.LOCK. ReactivateServiceTask passes it as the
 * logout callback, so its timed wait can end early.
 */
package com.oblezo.android.pico;

import com.oblezo.log.LogUtils;

final class NotifyWaitersRunnable implements Runnable {
    final ReactivateServiceTask owner;

    NotifyWaitersRunnable(ReactivateServiceTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (SettingsActivity.LOCK) {
            LogUtils.logDebug("BBB", "Notify");
            SettingsActivity.LOCK.notifyAll();
        }
    }
}
