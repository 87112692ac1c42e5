/*
 * Plays or pauses the attached video when the finger lifts: a playing video pauses, and any other
 * starts.
 */
package com.oblezo.android.pico.xmpp;

import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * A tap on the video plays or pauses it.
 */
final class VideoTouchListener implements View.OnTouchListener {
    final XmppAttachingActivity activity;

    VideoTouchListener(XmppAttachingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Down and move events do nothing, but returning true for them still consumes them, which
        // keeps the later ACTION_UP coming to this listener.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The listener must be set on a VideoView; any other view fails this cast.
            VideoView video = (VideoView) v;
            if (video.isPlaying()) {
                video.pause();
            } else {
                video.start();
            }
        }
        return true;
    }
}
