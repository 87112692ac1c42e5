/*
 * Opens the system's notification settings page for this app.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system's notification settings of the app.
 */
final class NotificationClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    NotificationClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // EXTRA_APP_PACKAGE carries this app's package name, so the system opens this app's page
        // rather than a general list.
        activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
    }
}
