/*
 * Finishes the video settings screen and does nothing else, so the settings keep the values they
 * had.
 */
package com.oblezo.android.pico;

import android.view.View;

/**
 * Leaves the video settings as they were.
 */
final class CancelClickListener implements View.OnClickListener {
    private final VideoSettingsActivity activity;

    CancelClickListener(VideoSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
