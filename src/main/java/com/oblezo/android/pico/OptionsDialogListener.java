/*
 * On click, asks SettingsActivity to show its custom confirm dialog with the settings_confirm
 * title, message and button strings, and passes the activity's confirmListener as the handler.
 */
package com.oblezo.android.pico;

import android.view.View;

final class OptionsDialogListener implements View.OnClickListener {
    final SettingsActivity activity;

    OptionsDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SettingsActivity.showCustomConfirmDialog(activity, activity.confirmListener, ResIds.settings_confirm_title,
                ResIds.settings_confirm_message, ResIds.settings_confirm_positive, ResIds.settings_confirm_negative);
    }
}
