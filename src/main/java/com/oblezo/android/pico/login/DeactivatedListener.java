package com.oblezo.android.pico.login;

import android.content.Intent;
import android.view.View;

/**
 * The service was deactivated: the button starts a new login.
 */
final class DeactivatedListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    DeactivatedListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, UPCLoginActivity.class));
        activity.finish();
    }
}
