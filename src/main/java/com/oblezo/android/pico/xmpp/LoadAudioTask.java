/*
 * Resolves the picked audio URI to a file path in the background and puts the file's last path
 * part into the audio name label on the UI thread.
 */
package com.oblezo.android.pico.xmpp;

import android.os.AsyncTask;
import android.widget.TextView;

import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contentsharing.MediaUtils;

import java.io.File;

/**
 * Shows the picked audio's file name.
 */
final class LoadAudioTask extends AsyncTask<Void, Void, String> {
    final XmppAttachingActivity activity;

    LoadAudioTask(XmppAttachingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final String doInBackground(Void... params) {
        String path = MediaUtils.getFilePath(activity, activity.mediaUri);
        // No path gives null, which leaves the label with no name; a path "/a/b/song.mp3" gives
        // "song.mp3".
        return path == null ? null : new File(path).getName();
    }

    @Override
    protected final void onPostExecute(String name) {
        ((TextView) activity.findViewById(ViewIds.attach_audio_name)).setText(name);
    }
}
