/*
 * Wraps a MediaPlayer for one message's audio. While the audio plays, it polls the position every
 * 200 ms on the main thread to move a seek bar. playPause starts the audio and the polling, or
 * pauses both. release stops the polling and frees the player.
 */
package com.oblezo.android.pico.contentsharing;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

/**
 * Plays the audio of one chat message and moves a seek bar along while it plays.
 */
public final class AudioPlayer implements Runnable {

	private final MediaPlayer player;
	private final long messageId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SeekBar seekBar;

	public AudioPlayer() {
		player = new MediaPlayer();
		messageId = -1;
	}

	/** The listener hears when the audio has played to its end. */
	public AudioPlayer(Context context, Uri file, long messageId, MediaPlayer.OnCompletionListener listener) {
		// MediaPlayer.create returns null when the file can't be prepared, so each method that
		// touches player checks it first.
		player = MediaPlayer.create(context, file);
		this.messageId = messageId;
		if (player != null) {
			player.setOnCompletionListener(listener);
		}
	}

	public long getMessageId() {
		return messageId;
	}

	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
		if (player != null) {
			seekBar.setMax(player.getDuration());
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void playPause() {
		if (player == null) {
			return;
		}
		if (player.isPlaying()) {
			player.pause();
			handler.removeCallbacks(this);
		} else {
			player.start();
			// Calling run directly draws the first position at once and schedules the next tick;
			// run stops rescheduling itself once playback has paused or ended.
			run();
		}
	}

	@Override
	public void run() {
		if (seekBar != null && isPlaying()) {
			seekBar.setProgress(player.getCurrentPosition());
			handler.postDelayed(this, 200);
		}
	}

	public void release() {
		handler.removeCallbacks(this);
		if (player != null) {
			player.release();
		}
	}
}
