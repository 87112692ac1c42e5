/*
 * Maps the switch to a connection policy: on means both networks, off means Wi-Fi only. It then
 * applies the policy: in DISCONNECTED login mode it marks the app closed and restarts it,
 * otherwise it logs in again on a new thread.
 */
package com.oblezo.android.pico;

import android.widget.CompoundButton;

import com.oblezo.android.pico.genericlogin.LoginMode;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.NetworkSelection;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class NetworkModeToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    // constructor
    NetworkModeToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppPrefs.setLocalConnectionPolicy(NetworkSelection.BOTH_NETWORKS);
        } else {
            AppPrefs.setLocalConnectionPolicy(NetworkSelection.WIFI_ONLY);
        }
        // Only DISCONNECTED takes the restart path; every other login mode logs in again.
        if (LoginManager.loginMode == LoginMode.DISCONNECTED) {
            Prefs.setBoolean(PrefKey.APP_OPEN, false);
            FeatureFlags.restartApp();
        } else {
            (new Thread(new NetworkModeRunnable(this))).start();
        }
    }
}
