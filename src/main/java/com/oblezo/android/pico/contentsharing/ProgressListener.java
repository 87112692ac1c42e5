/*
 * Receives the bytes written so far and the expected total length.
 */
package com.oblezo.android.pico.contentsharing;

public interface ProgressListener {

	public void onProgress(long progress, long total);

}
