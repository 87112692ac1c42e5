/*
 * A click listener that starts WebPageActivity with an explicit Intent from the settings activity;
 * the clicked view is ignored and no extras are passed.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

/**
 * Opens the WebRTC page (WebPageActivity) of the domain's clients.
 */
final class WebRtcClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    WebRtcClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, WebPageActivity.class));
    }
}
