/*
 * Asks the app management screen to show its confirm dialog for its current target, using the app
 * dialog title, message and button strings.
 */
package com.oblezo.android.pico;

import android.view.View;

final class AppManagementClickListener implements View.OnClickListener {
    final AppManagementActivity activity;

    AppManagementClickListener(AppManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showConfirmDialog(this.activity.target, StringIds.APP_DIALOG_TITLE, StringIds.APP_DIALOG_MESSAGE, StringIds.APP_DIALOG_POSITIVE, StringIds.APP_DIALOG_NEGATIVE);
    }
}
