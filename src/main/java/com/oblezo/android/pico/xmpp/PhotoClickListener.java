/*
 * Toggles the audio message the conversation screen is playing. It then shows the new state in two
 * places: the bar's play or pause icon, and the adapter's row for activity.playingMessageId.
 */
package com.oblezo.android.pico.xmpp;

import android.view.View;
import android.widget.ImageView;

import com.oblezo.android.pico.DrawableIds;

/**
 * The audio bar's play button: plays or pauses the message's audio.
 */
final class PhotoClickListener implements View.OnClickListener {
    final XMPPConversationActivity activity;
    final ImageView play;

    PhotoClickListener(XMPPConversationActivity activity, ImageView play) {
        this.activity = activity;
        this.play = play;
    }

    @Override
    public final void onClick(View v) {
        // Without a player nothing is playing, so the click does nothing.
        if (activity.audioPlayer != null) {
            activity.audioPlayer.playPause();
            // The state is read back from the player after the toggle rather than flipped locally,
            // so the icon and the row follow what the player reports.
            boolean playing = activity.audioPlayer.isPlaying();
            play.setImageResource(playing ? DrawableIds.pauseAudio : DrawableIds.playAudio);
            activity.adapter.setPlaybackState(activity.playingMessageId, playing);
        }
    }
}
