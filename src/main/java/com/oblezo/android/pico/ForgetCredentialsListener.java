/*
 * On confirm, closes the dialog, forgets the stored customer id and username unless remember-me is
 * set, and then closes the app.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class ForgetCredentialsListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    // basically constructor
    ForgetCredentialsListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Remember-me is read twice, here and for closeApp; nothing in between writes that key, so
        // both reads see the same value.
        if (!Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME)) {
            Prefs.setString(PrefKey.UPC_CUSTOMER_ID, null);
            Prefs.setString(PrefKey.UPC_USERNAME, null);
        }
        // closeApp closes the SIP session too exactly when the ids were cleared above.
        PicoStartTab.closeApp(!Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME));
    }
}
