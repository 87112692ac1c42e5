/*
 * Switches the shared static video option between user-enabled and user-disabled, connecting or
 * disconnecting the camera to match. Any other option leaves the camera alone.
 */
package com.oblezo.android.pico;

import android.view.View;

/**
 * Turns the user's camera on or off in a call that has video.
 */
final class CameraToggleListener implements View.OnClickListener {
    private final VideoBaseActivity activity;

    CameraToggleListener(VideoBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (VideoBaseActivity.videoOption == VideoOption.OPTION_ENABLED_USER_ENABLED) {
            VideoBaseActivity.videoOption = VideoOption.OPTION_ENABLED_USER_DISABLED;
            activity.disconnectCamera();
        } else if (VideoBaseActivity.videoOption == VideoOption.OPTION_ENABLED_USER_DISABLED) {
            VideoBaseActivity.videoOption = VideoOption.OPTION_ENABLED_USER_ENABLED;
            activity.connectCamera();
        }
        // This runs for every option, so the button follows the state even when nothing changed.
        VideoBaseActivity.refreshCameraButton(activity);
    }
}
