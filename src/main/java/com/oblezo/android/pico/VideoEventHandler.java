package com.oblezo.android.pico;

import com.oblezo.android.pico.events.VideoEventListener;

/**
 * A re-INVITE of the far end that offers video: the screen shows the video views, with the user's
 * camera off until the user turns it on; on the screen's handler thread.
 */
final class VideoEventHandler implements VideoEventListener, Runnable {
    private final VideoBaseActivity activity;

    VideoEventHandler(VideoBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReinvite(boolean accepted) {
        if (activity.handler != null) {
            activity.handler.post(this);
        }
    }

    @Override
    public void run() {
        if (VideoBaseActivity.videoOption == VideoOption.OPTION_DISABLED) {
            VideoBaseActivity.videoOption = VideoOption.OPTION_ENABLED_USER_DISABLED;
        }
        activity.setVideoState(true);
        activity.connectVideoViews();
        VideoBaseActivity.refreshCameraButton(activity);
    }
}
