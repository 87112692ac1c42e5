package com.oblezo.android.pico.login;

import android.content.Intent;
import android.view.View;

/**
 * The device-deleted dialog's help button, whose page leads back to the dialog.
 */
final class DeviceDeletedHelpListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    DeviceDeletedHelpListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, UPCEmbeddedBrowserActivity.class)
                .putExtra("Embedded-Type", EmbeddedPage.DELETE_DEVICE.toString()));
        activity.finish();
    }
}
