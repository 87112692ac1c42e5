/*
 * Refreshes the details activity's status icon; StatusCheckRunnable posts it to the activity's
 * handler after accepting a pending request.
 */
package com.oblezo.android.pico.upc;

final class RefreshRunnable2 implements Runnable {
    final StatusCheckRunnable parent;

    RefreshRunnable2(StatusCheckRunnable _par) {
        parent = _par;
    }

    @Override
    public final void run() {
        parent.parent.activity.refreshStatusIcon();
    }

}
