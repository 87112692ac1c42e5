package com.oblezo.android.pico.xmpp;

import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.contentsharing.MediaUtils;

final class ElapsedTimeUpdater implements Runnable {

    final ElapsedTimerTask task;

    ElapsedTimeUpdater(ElapsedTimerTask elapsedtimertask) {
        task = elapsedtimertask;
    }

    @Override
    public final void run() {
        // The limit is parsed from a string resource on every tick, so it must hold an integer.
        // Hitting it stops the recording, and the counter stops advancing.
        if (task.activity.recordSeconds == Integer.parseInt(task.activity.getString(StringIds.max_recording_seconds))) {
            XMPPConversationActivity.stopRecording(task.activity);
            return;
        }
        if (task.activity.recordingActive) {
            // The text shows the count before the increment. The first recording tick shows 0.
            task.activity.recordingTimerText.setText(MediaUtils
                    .formatDuration(task.activity.recordSeconds, task.activity.getString(StringIds.duration_format)));
            task.activity.recordSeconds = task.activity.recordSeconds + 1;
        }
    }
}
