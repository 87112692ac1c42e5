/*
 * Opens ChooseLanguageActivity from the settings activity on click; the clicked view is not used,
 * so one instance can serve several views.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

final class ChooseLanguageListener implements View.OnClickListener {
    final SettingsActivity activity;

    // basically constructor
    ChooseLanguageListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, ChooseLanguageActivity.class));
    }
}
