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
        // Hitting it calls access$4600 and the counter stops advancing.
        if (task.activity.elapsedSeconds == Integer.parseInt(task.activity.getString(StringIds.max_recording_seconds))) {
            XMPPConversationActivity.access$4600(task.activity);
            return;
        }
        if (task.activity.recording) {
            // The text shows the count before the increment. The first recording tick shows 0.
            task.activity.timerText.setText(MediaUtils
                    .formatDuration(task.activity.elapsedSeconds, task.activity.getString(StringIds.duration_format)));
            task.activity.elapsedSeconds = task.activity.elapsedSeconds + 1;
        }
    }
}
