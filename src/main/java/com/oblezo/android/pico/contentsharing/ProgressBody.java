package com.oblezo.android.pico.contentsharing;

import java.io.IOException;
import java.io.OutputStream;

/* Wraps a body and reports the bytes written to a listener. */
public final class ProgressBody implements org.a.a.a.c.g {

	private final org.a.a.a.c.g delegate;
	private final ProgressListener progressListener;

	/**
	 * Every call is passed to the delegate except the write, which is wrapped.
	 */
	public ProgressBody(org.a.a.a.c.g delegate,
			ProgressListener progressListener) {
		this.delegate = delegate;
		this.progressListener = progressListener;
	}

	@Override
	public final long a() {
		return delegate.a();
	}

	@Override
	public final void a(OutputStream out) throws IOException {
		// The value of a() is passed as the total length reported to the listener.
		ProgressOutputStream progressOutputStream = new ProgressOutputStream(out, progressListener, a());
		delegate.a(progressOutputStream);
	}

	@Override
	public final String b() {
		return delegate.b();
	}

	@Override
	public final boolean c() {
		return delegate.c();
	}

}
