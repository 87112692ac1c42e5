package com.oblezo.android.pico.login;

import android.content.Intent;
import android.view.View;

import com.oblezo.android.pico.genericlogin.GenericLoginHelper;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

/**
 * The third panel's confirm button: the picked country's domain becomes the customer's, and the
 * login opens.
 */
final class SecondaryClickListener implements View.OnClickListener {
    private final UPCCountrySelection activity;

    SecondaryClickListener(UPCCountrySelection activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Prefs.setString(PrefKey.UPC_DOMAIN, activity.domainName);
        activity.startActivity(new Intent(activity, GenericLoginHelper.getLoginActivityClass()));
        activity.finish();
    }
}
