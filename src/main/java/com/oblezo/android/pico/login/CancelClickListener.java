package com.oblezo.android.pico.login;

import android.view.View;

/**
 * The terms page's cancel button: back to the login form.
 */
final class CancelClickListener implements View.OnClickListener {
    private final UPCLoginActivity activity;

    CancelClickListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        UPCLoginActivity.onTermsResult(activity, false);
    }
}
