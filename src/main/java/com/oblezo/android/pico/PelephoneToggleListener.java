package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

/**
 * The title bar's inbound-calls toggle: opens the screen where the inbound service is switched.
 */
final class PelephoneToggleListener implements View.OnClickListener {
    private final BasePicoActivity activity;

    PelephoneToggleListener(BasePicoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, PelephoneInActivity.class));
    }
}
