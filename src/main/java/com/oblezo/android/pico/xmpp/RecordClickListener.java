/*
 * The record button toggles voice recording: a click while recordingActive is set cancels the
 * recording, and any other click starts one.
 */
package com.oblezo.android.pico.xmpp;

import android.view.View;

import com.oblezo.android.pico.contentsharing.MediaUtils;

/**
 * Starts a voice recording, or cancels the one going on.
 */
final class RecordClickListener implements View.OnClickListener {
    final XMPPConversationActivity activity;

    RecordClickListener(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.recordingActive) {
            XMPPConversationActivity.cancelRecording(activity);
        } else {
            // Start order: toggleRecording first, then the active flag so the next click cancels,
            // then the stop button appears, and only then does recording begin.
            MediaUtils.toggleRecording(activity, true);
            XMPPConversationActivity.markRecordingActive(activity);
            activity.stopButton.setVisibility(View.VISIBLE);
            XMPPConversationActivity.startRecording(activity);
        }
    }
}
