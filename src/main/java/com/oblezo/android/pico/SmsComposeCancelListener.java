/*
 * Alert button handler for the compose screen that only cancels its dialog, whatever button was
 * pressed.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class SmsComposeCancelListener implements DialogInterface.OnClickListener {

    final SmsComposeActivity activity;

    SmsComposeCancelListener(SmsComposeActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
