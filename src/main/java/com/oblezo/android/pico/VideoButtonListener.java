/*
 * Toggles the user's video from the activity's hasVideo flag, setting the shared static
 * videoOption before setVideoState, then refreshes the camera button in either branch.
 */
package com.oblezo.android.pico;

import android.view.View;

/**
 * The video button: shows the video views with the user's camera on, or hides them again.
 */
final class VideoButtonListener implements View.OnClickListener {
    private final VideoBaseActivity activity;

    VideoButtonListener(VideoBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.hasVideo) {
            // Turning video off disconnects the remote view before the camera, then records that
            // video is still offered but the user's camera is off.
            activity.disconnectRemote();
            activity.disconnectCamera();
            VideoBaseActivity.videoOption = VideoOption.OPTION_ENABLED_USER_DISABLED;
            activity.setVideoState(false);
        } else {
            VideoBaseActivity.videoOption = VideoOption.OPTION_ENABLED_USER_ENABLED;
            activity.setVideoState(true);
            activity.connectVideoViews();
        }
        VideoBaseActivity.refreshCameraButton(activity);
    }
}
