/*
 * A view click handler that tells its login activity the terms were accepted.
 */
package com.oblezo.android.pico.login;

import android.view.View;

/**
 * The terms page's accept button.
 */
final class AcceptClickListener implements View.OnClickListener {
    private final UPCLoginActivity activity;

    AcceptClickListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Passes true; the cancel button passes false to the same method.
        UPCLoginActivity.onTermsResult(activity, true);
    }
}
