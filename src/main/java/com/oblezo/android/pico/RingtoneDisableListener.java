/*
 * Opens RingtoneActivity with the XMPP_RING extra set to false and ignores the clicked view; the
 * enable listener differs only by passing true.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

final class RingtoneDisableListener implements View.OnClickListener {
    final SettingsActivity activity;

    RingtoneDisableListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, RingtoneActivity.class).putExtra("XMPP_RING", false));
    }
}
