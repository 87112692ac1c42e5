/*
 * Opens the embedded browser on top of the migration dialog. The page to show goes in the
 * Embedded-Type extra, as the name of EmbeddedPage.HELP_NON_SIP_MIGRATIONS.
 */
package com.oblezo.android.pico.login;

import android.content.Intent;
import android.view.View;

/**
 * The migration dialog's help button.
 */
final class MigrationHelpListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    MigrationHelpListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, UPCEmbeddedBrowserActivity.class)
                .putExtra("Embedded-Type", EmbeddedPage.HELP_NON_SIP_MIGRATIONS.toString()));
    }
}
