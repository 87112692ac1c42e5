/*
 * Opens RingtoneActivity with the boolean XMPP_RING extra set to true, which is the only
 * difference from the disable listener's intent.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

final class RingtoneEnableListener implements View.OnClickListener {
    final SettingsActivity activity;

    RingtoneEnableListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, RingtoneActivity.class).putExtra("XMPP_RING", true));
    }
}
