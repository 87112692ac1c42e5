/*
 * Passes each write straight to the wrapped stream, then reports the running byte count together
 * with the fixed total to the listener, so the listener sees cumulative progress after each chunk.
 * With a null listener nothing is counted, and the total is passed on unchecked.
 */
package com.oblezo.android.pico.contentsharing;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends FilterOutputStream {

	private final ProgressListener progressListener;
	private long bytesWritten;
	private long totalBytes;

	public ProgressOutputStream(OutputStream delegate,
			ProgressListener progressListener, long totalLength) {
		super(delegate);
		this.progressListener = progressListener;
		this.bytesWritten = 0;
		this.totalBytes = totalLength;
	}

	@Override
	public final void write(int oneByte) throws IOException {
		out.write(oneByte);
		if (progressListener != null) {
			bytesWritten++;
			progressListener.onProgress(bytesWritten, totalBytes);
		}
	}

	@Override
	public final void write(byte[] buffer, int offset, int count) throws IOException {
		out.write(buffer, offset, count);
		if (progressListener != null) {
			bytesWritten += count;
			progressListener.onProgress(bytesWritten, totalBytes);
		}
	}
}
