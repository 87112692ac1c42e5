package com.oblezo.android.pico.login;

import android.content.Intent;
import android.view.View;

/**
 * Too many devices: the button opens the page about the devices allowed.
 */
final class MaxClientsListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    MaxClientsListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, UPCEmbeddedBrowserActivity.class)
                .putExtra("Embedded-Type", EmbeddedPage.HELP_EXCEED_SIP_CLIENTS.toString()));
    }
}
