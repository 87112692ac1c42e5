/*
 * On confirm, runs a StatusCheckRunnable on a new thread, so the XMPP roster calls do not run on
 * the caller's thread.
 */
package com.oblezo.android.pico.upc;

final class RefreshCallback implements com.oblezo.log.ui.RefreshCallback {
    final ContactDetailsActivity activity;

    RefreshCallback(final ContactDetailsActivity contactdetailsactivity) {
        this.activity = contactdetailsactivity;
    }

    @Override
    public final void onConfirm() {
        new Thread(new StatusCheckRunnable(this)).start();
    }
}
