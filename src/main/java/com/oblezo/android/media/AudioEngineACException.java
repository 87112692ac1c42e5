package com.oblezo.android.media;

/**
 * A non-zero result code from the audio engine.
 */
public class AudioEngineACException extends Exception {
	private final int code;

	public AudioEngineACException(int code) {
		super("audio engine error " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
