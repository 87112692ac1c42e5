package com.oblezo.android.pico.login;

import android.content.Intent;
import android.view.View;

/**
 * The update dialog's other button: the login screen shows the help about the version.
 */
final class UpdateCancelListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    UpdateCancelListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("accepted", false));
        activity.finish();
    }
}
