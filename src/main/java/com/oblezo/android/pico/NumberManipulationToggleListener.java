/*
 * Stores the number-manipulation choice and sets the INIT flag to true on every change. Once the
 * switch has moved at all, INIT is true whether the choice is on or off, and nothing here resets
 * it.
 */
package com.oblezo.android.pico;

import android.widget.CompoundButton;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class NumberManipulationToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    // constructor
    NumberManipulationToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Prefs.setBoolean(PrefKey.NUMBER_MANIPULATION_SELECTED, isChecked);
        Prefs.setBoolean(PrefKey.NUMBER_MANIPULATION_INIT, true);
    }
}
