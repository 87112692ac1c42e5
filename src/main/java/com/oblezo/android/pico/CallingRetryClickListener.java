/*
 * Dialog button handler that retries by asking the calling activity to launch the call again.
 * Unlike the finish handler, it does not cancel the dialog itself.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class CallingRetryClickListener implements DialogInterface.OnClickListener {
    private final CallingActivity activity;

    CallingRetryClickListener(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface paramAnonymousDialogInterface,
            int paramAnonymousInt) {
        activity.launchCall();
    }
}
