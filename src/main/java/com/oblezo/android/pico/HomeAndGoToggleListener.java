/*
 * Saves the home-and-go switch and makes the phone engine log in again under the new setting. It
 * then logs out if the connectivity service rejects the current network.
 */
package com.oblezo.android.pico;

import android.net.ConnectivityManager;
import android.widget.CompoundButton;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.intentservice.ConnectivityService;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class HomeAndGoToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    HomeAndGoToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Prefs.setBoolean(PrefKey.HOME_AND_GO_ENABLED, isChecked);
        // Login state is set to 0 and logged-in is cleared before loginDefault, so the new login
        // starts from a logged-out state.
        PhoneCommands.handleLoginState(0);
        PhoneCommands.setLoggedIn(false);
        PhoneCommands.loginDefault();
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService("connectivity");
        if (!ConnectivityService.isConnectionAllowed(connectivityManager)) {
            PhoneCommands.logout();
        }
    }
}
