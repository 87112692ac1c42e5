/*
 * Hands one error to a listener on a thread of its own and discards anything the listener throws.
 */
package com.oblezo.tls;

final class ErrorNotifyThread extends Thread {
	final ErrorListener l;
	final Throwable ex;

	ErrorNotifyThread(ErrorListener l, Throwable ex) {
		this.l = l;
		this.ex = ex;
	}

	public final void run() {
		try {
			l.onError(ex);
		}
		catch (Throwable e) {
		}
	}

}
