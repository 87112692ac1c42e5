/*
 * Sends the app's log by e-mail with the device details attached. The recipient is the support
 * address from the login settings.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.policy.LogEmailer;
import com.oblezo.log.device.DeviceInfo;
import com.oblezo.ws.settings.LoginSettings;

/**
 * Sends the app's log by e-mail to the support address (the built-in one when none is set).
 */
final class LogUploadClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    LogUploadClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String recipient = LoginSettings.getInstance().getSupportEmail();
        // A null or empty support address falls back to the kc string resource.
        if (recipient == null || recipient.equals("")) {
            recipient = activity.getString(StringIds.kc);
        }
        // The third argument is the app name, a space, then the app version.
        LogEmailer.getInstance().sendLogEmail(recipient, DeviceInfo.getDeviceInfo(activity),
                activity.getString(StringIds.app_name) + " " + DeviceInfo.getAppVersion(activity));
    }
}
