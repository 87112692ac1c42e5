package com.oblezo.android.pico.xmpp;

import android.media.MediaPlayer;

/**
 * The video is ready: it waits at its start for a tap.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final XmppAttachingActivity activity;

    VideoPreparedListener(XmppAttachingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        player.setLooping(false);
    }
}
