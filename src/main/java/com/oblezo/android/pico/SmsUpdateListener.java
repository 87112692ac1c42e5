/*
 * Relays SMS change notifications to the SMS list screen by posting an SmsRefreshRunnable to its
 * handler.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.contacts.SmsListener;

final class SmsUpdateListener implements SmsListener {

    final SmsActivity activity;

    SmsUpdateListener(SmsActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onSmsChanged() {
        activity.handler.post(new SmsRefreshRunnable(this));
    }
}
