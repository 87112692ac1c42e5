package com.oblezo.android.pico.login;

import android.content.DialogInterface;

/**
 * Accepting the terms in their dialog goes on with the login.
 */
final class AcceptTermsListener implements DialogInterface.OnClickListener {
    private final UPCLoginActivity activity;

    AcceptTermsListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UPCLoginActivity.onTermsResult(activity, true);
    }
}
