/*
 * Restarts the UPC login at LoginStep.CONNECTED rather than CHECK_CONNECTION, whichever dialog
 * button was pressed.
 */
package com.oblezo.android.pico.login;

import android.content.DialogInterface;

/**
 * Retry: the login starts again from reaching the service.
 */
final class RetryLoginListener implements DialogInterface.OnClickListener {
    private final UPCLoginActivity activity;

    RetryLoginListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UPCLoginActivity.startStep(activity, LoginStep.CONNECTED);
    }
}
