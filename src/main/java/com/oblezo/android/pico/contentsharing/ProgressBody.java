package com.oblezo.android.pico.contentsharing;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.RequestEntity;

/* Wraps a body and reports the bytes written to a listener. */
public final class ProgressBody implements RequestEntity {

	private final RequestEntity delegate;
	private final ProgressListener progressListener;

	/**
	 * Every call is passed to the delegate except the write, which is wrapped.
	 */
	public ProgressBody(RequestEntity delegate,
			ProgressListener progressListener) {
		this.delegate = delegate;
		this.progressListener = progressListener;
	}

	@Override
	public final long getContentLength() {
		return delegate.getContentLength();
	}

	@Override
	public final void writeRequest(OutputStream out) throws IOException {
		// The value of getContentLength() is passed as the total length reported to the listener.
		ProgressOutputStream progressOutputStream = new ProgressOutputStream(out, progressListener, getContentLength());
		delegate.writeRequest(progressOutputStream);
	}

	@Override
	public final String getContentType() {
		return delegate.getContentType();
	}

	@Override
	public final boolean isRepeatable() {
		return delegate.isRepeatable();
	}

}
