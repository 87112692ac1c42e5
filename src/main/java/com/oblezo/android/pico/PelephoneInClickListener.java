/*
 * Each click starts one new instance of the target activity from settings; the clicked view is not
 * used and no extras are passed.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

final class PelephoneInClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    // basically constructor
    PelephoneInClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, PelephoneInActivity.class));
    }
}
