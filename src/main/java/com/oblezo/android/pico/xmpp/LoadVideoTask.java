/*
 * Does no background work; it only defers to onPostExecute, on the UI thread, a seek of the video
 * view to 1 ms.
 */
package com.oblezo.android.pico.xmpp;

import android.os.AsyncTask;
import android.widget.VideoView;

import com.oblezo.android.pico.ViewIds;

/**
 * Shows the picked video's first frame.
 */
final class LoadVideoTask extends AsyncTask<Void, Void, Void> {
    final XmppAttachingActivity activity;

    LoadVideoTask(XmppAttachingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        // Nothing is loaded; the result is always null.
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        ((VideoView) activity.findViewById(ViewIds.video_view)).seekTo(1);
    }
}
