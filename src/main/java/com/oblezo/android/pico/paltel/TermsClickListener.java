/*
 * Click handler that shows the terms when the UPC_T_AND_C preference is true, and otherwise lets
 * the activity continue without them.
 */
package com.oblezo.android.pico.paltel;

import android.view.View;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class TermsClickListener implements android.view.View.OnClickListener {

    final PaltelLoginActivity activity;

    TermsClickListener(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        if (Prefs.getBoolean(PrefKey.UPC_T_AND_C)) {
            activity.showTerms();
            return;
        } else {
            activity.continueWithoutTerms();
            return;
        }
    }
}
