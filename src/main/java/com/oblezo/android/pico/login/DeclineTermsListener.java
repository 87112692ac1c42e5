package com.oblezo.android.pico.login;

import android.content.DialogInterface;

/**
 * Declining the terms in their dialog goes back to the login form.
 */
final class DeclineTermsListener implements DialogInterface.OnClickListener {
    private final UPCLoginActivity activity;

    DeclineTermsListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UPCLoginActivity.onTermsResult(activity, false);
    }
}
