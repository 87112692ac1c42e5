/*
 * Resets the audio bar once the player reaches the end of the track. The seek bar goes back to
 * zero, the label shows the full length again, the icon returns to play, and the adapter marks the
 * playing message as stopped.
 */
package com.oblezo.android.pico.xmpp;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.contentsharing.MediaUtils;

/**
 * Told when the message's audio has played to its end: rewinds the audio bar.
 */
final class PlaybackListener implements MediaPlayer.OnCompletionListener {
    final XMPPConversationActivity activity;
    final SeekBar seekBar;
    final TextView duration;
    final ImageView play;

    PlaybackListener(XMPPConversationActivity activity, SeekBar seekBar, TextView duration, ImageView play) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.duration = duration;
        this.play = play;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        seekBar.setProgress(0);
        // getDuration() is in milliseconds; dividing by 1000 gives whole seconds for
        // formatDuration, so 65400 ms becomes 65 s.
        duration.setText(MediaUtils.formatDuration(player.getDuration() / 1000));
        play.setImageResource(DrawableIds.playAudio);
        // Keeps the message row in step with the bar, just as the play button's listener does
        // after each toggle.
        activity.adapter.setPlaybackState(activity.playingMessageId, false);
    }
}
