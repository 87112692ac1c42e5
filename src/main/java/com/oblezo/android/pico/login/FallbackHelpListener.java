/*
 * Opens the embedded browser on the non-SIP migrations help page, named in the Embedded-Type extra
 * by the enum constant's name.
 */
package com.oblezo.android.pico.login;

import android.content.Intent;
import android.view.View;

/**
 * The fallback dialog's help button.
 */
final class FallbackHelpListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    FallbackHelpListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Unlike the deactivated and device-deleted help buttons, this one does not finish the
        // dialog, so it stays beneath the page.
        activity.startActivity(new Intent(activity, UPCEmbeddedBrowserActivity.class)
                .putExtra("Embedded-Type", EmbeddedPage.HELP_NON_SIP_MIGRATIONS.toString()));
    }
}
