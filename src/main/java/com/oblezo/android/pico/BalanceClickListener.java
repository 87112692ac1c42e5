/*
 * Opens BalanceActivity from the settings screen on each click, using the activity as the intent's
 * context; the clicked view is ignored.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

final class BalanceClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    BalanceClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, BalanceActivity.class));
    }
}
