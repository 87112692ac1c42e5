package com.oblezo.android.pico.login;

import android.content.Intent;
import android.view.View;

/**
 * The update dialog's accept button: the login screen opens the update.
 */
final class UpdateOkListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    UpdateOkListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("accepted", true));
        activity.finish();
    }
}
