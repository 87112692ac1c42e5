/*
 * On click, asks the settings activity to show its logout dialog; nothing is reset directly here.
 */
package com.oblezo.android.pico;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    // basically constructor
    ResetClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showLogoutDialog();
    }
}
