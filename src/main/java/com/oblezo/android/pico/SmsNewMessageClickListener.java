/*
 * Click handler on the SMS list screen that opens SmsComposeActivity; it does not ask for a
 * result.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

final class SmsNewMessageClickListener implements View.OnClickListener {

    final SmsActivity activity;

    SmsNewMessageClickListener(SmsActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(activity, SmsComposeActivity.class);
        activity.startActivity(intent);
    }
}
