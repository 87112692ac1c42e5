/*
 * Saves the STUN switch and then tells the phone engine to apply it; the pref is written first, so
 * the new value is already stored when updateStunSettings runs.
 */
package com.oblezo.android.pico;

import android.widget.CompoundButton;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class StunToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    // constructor
    StunToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Prefs.setBoolean(PrefKey.STUN_ENABLED, isChecked);
        PhoneCommands.updateStunSettings();
    }
}
