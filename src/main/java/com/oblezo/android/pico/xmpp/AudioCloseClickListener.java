/*
 * Closes the audio bar: clears the playing mark in the message list, forgets which message was
 * playing, frees the player and hides the bar.
 */
package com.oblezo.android.pico.xmpp;

import android.view.View;
import android.widget.LinearLayout;

/**
 * The audio bar's close button: stops the audio and hides the bar.
 */
final class AudioCloseClickListener implements View.OnClickListener {
    final XMPPConversationActivity activity;
    final LinearLayout audioPlayLayout;

    AudioCloseClickListener(XMPPConversationActivity activity, LinearLayout audioPlayLayout) {
        this.activity = activity;
        this.audioPlayLayout = audioPlayLayout;
    }

    @Override
    public final void onClick(View v) {
        // With false the adapter sets its playing id to -1 whatever id is passed, so the row loses
        // its play mark.
        activity.adapter.setPlaybackState(activity.playingMessageId, false);
        activity.playingMessageId = -1;
        activity.releaseAudioPlayer();
        audioPlayLayout.setVisibility(View.GONE);
    }
}
