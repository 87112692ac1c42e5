/*
 * Each click starts a new VersionCheckTask, which shows progress, asks the server and then shows
 * one of three dialogs.
 */
package com.oblezo.android.pico;

import android.view.View;

final class UpdateCheckClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    // basically constructor
    UpdateCheckClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        new VersionCheckTask(activity, (byte) 0).execute(new Void[0]);
    }
}
