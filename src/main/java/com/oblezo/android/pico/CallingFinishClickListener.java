/*
 * Dialog button handler that cancels its dialog and then finishes the calling activity, so this
 * choice ends the calling screen.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class CallingFinishClickListener implements DialogInterface.OnClickListener {
    private final CallingActivity activity;

    CallingFinishClickListener(CallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
        // The dialog is cancelled first, before its activity finishes.
        paramAnonymousDialogInterface.cancel();
        activity.finish();
    }
}
