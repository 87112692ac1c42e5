package com.oblezo.android.pico;

import android.widget.CompoundButton;

import com.oblezo.android.pico.login.NetworkSelection;
import com.oblezo.android.pico.prefs.AppPrefs;

/**
 * A switch of the network settings changed: the mode that the switches now choose is stored as
 * the local connection policy and shown on the switches.
 */
final class NetworkSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final NetworkSettingsActivity activity;

    NetworkSwitchListener(NetworkSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        NetworkSelection mode = NetworkSettingsActivity.selectedMode(activity);
        activity.currentMode = mode;
        AppPrefs.setLocalConnectionPolicy(mode);
        NetworkSettingsActivity.applyMode(activity, mode);
    }
}
