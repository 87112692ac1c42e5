/*
 * Click handler for the compose screen whose onClick body is empty, so a click on a view using it
 * changes nothing.
 */
package com.oblezo.android.pico;

import android.view.View;

final class SmsComposeClickListener implements View.OnClickListener {

    final SmsComposeActivity activity;

    SmsComposeClickListener(SmsComposeActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onClick(final View v) {
    }
}
