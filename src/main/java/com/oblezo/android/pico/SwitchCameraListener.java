package com.oblezo.android.pico;

import android.view.View;

/**
 * Switches between the front and the back camera.
 */
final class SwitchCameraListener implements View.OnClickListener {
    private final VideoBaseActivity activity;

    SwitchCameraListener(VideoBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchCamera();
    }
}
