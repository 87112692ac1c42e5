/*
 * Handles the logout confirmation: the dialog is cancelled, the stored customer id and username
 * are cleared unless remember-me is on, and the app is closed with true.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    // basically constructor
    LogoutConfirmListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Prefs.getString(PrefKey.UPC_USERNAME);
        // Ids are cleared only without remember-me, but closeApp always gets true, unlike the
        // forget-credentials dialog.
        if (!Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME)) {
            // The customer id and username are nulled together, so neither one is left behind
            // without the other after logout.
            Prefs.setString(PrefKey.UPC_CUSTOMER_ID, null);
            Prefs.setString(PrefKey.UPC_USERNAME, null);
        }
        PicoStartTab.closeApp(true);
    }
}
