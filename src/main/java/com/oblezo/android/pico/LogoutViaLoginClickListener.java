/*
 * Opens a yes/no confirmation before logging out. LogoutConfirmListener handles a yes.
 */
package com.oblezo.android.pico;

import android.view.View;

/**
 * Asks whether to log out; confirming returns to the login (LogoutConfirmListener).
 */
final class LogoutViaLoginClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    LogoutViaLoginClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The four string ids supply the dialog's title, message, yes button and no button.
        SettingsActivity.showCustomConfirmDialog(activity, new LogoutConfirmListener(activity),
                StringIds.logoutTitle, StringIds.logoutMessage, StringIds.dialogYes, StringIds.dialogNo);
    }
}
