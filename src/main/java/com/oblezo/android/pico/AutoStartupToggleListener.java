/*
 * Writes the auto-startup switch state straight to the AUTO_STARTUP_MODE preference on each
 * change, with no other side effect here; whatever reads that preference decides what it does.
 */
package com.oblezo.android.pico;

import android.widget.CompoundButton;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class AutoStartupToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    // basically constructor
    AutoStartupToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Prefs.setBoolean(PrefKey.AUTO_STARTUP_MODE, isChecked);
    }
}
