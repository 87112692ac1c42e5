package com.oblezo.android.pico;

import android.widget.CompoundButton;

/**
 * The codec list of the video settings is open to choice only while video is on.
 */
final class VideoEnabledChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final VideoSettingsActivity activity;

    VideoEnabledChangeListener(VideoSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.findViewById(R.id.codecList).setEnabled(isChecked);
    }
}
