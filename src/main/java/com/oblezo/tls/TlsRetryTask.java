/*
 * Resends one SIP message to one destination through TransportManager on a growing delay. Each
 * runJob call counts an attempt, sends, then doubles the delay up to maxDelay and returns it as
 * the next wait; it returns 0 once the attempt limit is passed. getRetryCount and toString read
 * the same counter, and resetDelay jumps the delay straight to its cap.
 */
package com.oblezo.tls;

import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.util.RecurringJob;

public final class TlsRetryTask extends RecurringJob {
	SipMessage message;
	TransportInfo destination;
	/**
	 * Delay returned to RecurringJob after each send; doubled per run until it reaches maxDelay.
	 */
	int		 currentDelay;
	int		 maxDelay;
	/**
	 * Starts at 1, so the first runJob call makes it 2; with maxAttempts 3 the task sends twice
	 * and the third call returns 0.
	 */
	int		 attemptCount;
	int		 maxAttempts;
	
	public TlsRetryTask(SipMessage m, TransportInfo ti, int delay, int max, int attempts) {
		this(m, ti, delay, max, attempts, (byte) 0);
	}

	private TlsRetryTask(SipMessage m, TransportInfo ti, int delay, int max, int attempts, byte b) {
		super(true, false);
		this.message = m;
		this.destination = ti;
		this.currentDelay = delay;
		this.maxDelay = max;
		this.attemptCount = 1;
		this.maxAttempts = attempts;
	}

	/**
	 * Example with delay 500 and max 4000: successive runs return 1000, 2000, 4000, 4000. A send
	 * failure is swallowed, so the schedule continues the same way whether or not the send worked.
	 */
	@Override
	public final long runJob() {
		if (++attemptCount > maxAttempts)
			return 0;

		try {
			TransportManager.sendMessage(message, destination, 0);
		} catch (TransportException e) {
		}
		
		if (currentDelay < maxDelay)
			currentDelay = Math.min(currentDelay * 2, maxDelay);
		return currentDelay;
		
	}

	/**
	 * Capping at maxAttempts keeps the value stable after the stopping call: with maxAttempts 3,
	 * both attemptCount 3 and 4 give 2.
	 */
	public final int getRetryCount() {
		return Math.min(attemptCount, maxAttempts) - 1;
	}

	/**
	 * Sets the delay to its cap, so every later run also returns maxDelay.
	 */
	public final void resetDelay() {
		currentDelay = maxDelay;
	}

	@Override
	public final String toString() {
		if (isCanceled()) {
			return " Transmission: canceled";
		} else {
			return new StringBuffer()
				.append(" Transmission: ")
				.append(message.toLogString(true))
				.append(" (").append(attemptCount).append(")")
				.toString();
		}
	}
}
