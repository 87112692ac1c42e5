package com.oblezo.log;

import android.media.ToneGenerator;

/**
 * Plays one tone on the generator that GeneralUtils.initTone made.
 */
final class ToneRunnable implements Runnable {

	private static final int TONE_LENGTH_MS = 150;

	private final int tone;

	ToneRunnable(int tone) {
		this.tone = tone;
	}

	public void run() {
		ToneGenerator generator = GeneralUtils.tone;
		if (generator != null) {
			generator.startTone(tone, TONE_LENGTH_MS);
		}
	}
}
