package com.oblezo.android.pico.contentsharing;

/**
 * Told how the uploads of shared content go.
 */
public interface ShareListener {

	/** Bytes of the message's content sent so far, of total. */
	void onShareProgress(long messageId, long sent, long total);

	/** The upload ended: the content's address on the content server, or null when it failed. */
	void onShareDone(long messageId, String url);
}
