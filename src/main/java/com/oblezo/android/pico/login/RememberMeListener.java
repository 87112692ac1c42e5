package com.oblezo.android.pico.login;

import android.widget.CompoundButton;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

/**
 * The login form's remember-me switch: its state is kept at once, so that a form built again
 * shows it.
 */
final class RememberMeListener implements CompoundButton.OnCheckedChangeListener {
    private final UPCLoginActivity activity;

    RememberMeListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Prefs.setBoolean(PrefKey.UPC_REMEMBER_ME, isChecked);
    }
}
