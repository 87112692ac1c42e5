package com.oblezo.android.pico.upc;

import com.oblezo.log.util.ActionCallback;

/**
 * Action that starts the contact status check on a new thread.
 */
final class RefreshCallback implements ActionCallback {
    final ContactDetailsActivity activity;

    RefreshCallback(final ContactDetailsActivity contactdetailsactivity) {
        this.activity = contactdetailsactivity;
    }

    @Override
    public final void onAction() {
        // A fresh thread is started on every action, so repeated taps can run checks side by side.
        new Thread(new StatusCheckRunnable(this)).start();
    }
}
