package com.oblezo.android.pico.login;

import android.content.Intent;
import android.view.View;

/**
 * The deactivated dialog's help button, whose page leads back to the dialog.
 */
final class DeactivatedHelpListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    DeactivatedHelpListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, UPCEmbeddedBrowserActivity.class)
                .putExtra("Embedded-Type", EmbeddedPage.SERVICE_DEACTIVATE.toString()));
        activity.finish();
    }
}
