package com.oblezo.android.pico.login;

import android.content.Intent;
import android.view.View;

/**
 * The account's terms must be taken over: the button opens the full terms.
 */
final class MigrationListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    MigrationListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, UPCEmbeddedBrowserActivity.class)
                .putExtra("Embedded-Type", EmbeddedPage.FULLTC.toString()));
    }
}
