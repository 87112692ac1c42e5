/*
 * Hands each switch change to a new thread running ModeChangeRunnable, so the pref write and the
 * login or logout happen off the UI thread.
 */
package com.oblezo.android.pico;

import android.widget.CompoundButton;

final class ModeToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    // basically construcotr
    ModeToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        (new Thread(new ModeChangeRunnable(this, isChecked))).start();
    }
}
