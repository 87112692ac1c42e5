package com.oblezo.android.pico.login;

import android.view.View;

/**
 * The account can't be taken over: the button goes back to the login.
 */
final class FallbackListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    FallbackListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
