package com.oblezo.android.pico.login;

import android.content.Intent;
import android.view.View;

/**
 * The device was removed from the account: the button starts a new login.
 */
final class DeviceDeletedListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    DeviceDeletedListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, UPCLoginActivity.class));
        activity.finish();
    }
}
