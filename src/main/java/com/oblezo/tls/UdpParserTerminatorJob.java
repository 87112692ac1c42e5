/*
 * A recurring job that asks the shared UDP queue to retire surplus parser threads. It returns the
 * queue's terminatorInterval as the delay until its next run.
 */
package com.oblezo.tls;

import com.oblezo.sip.stack.util.RecurringJob;

final class UdpParserTerminatorJob extends RecurringJob {

	public UdpParserTerminatorJob() {
		super(false, false);
	}

	@Override
	public final long runJob() {
		UdpTransport.queue.adjustThreadCount();
		return UdpTransport.queue.terminatorInterval; // Re-schedule
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("UdpParserTerminatorJob: next call in:");
		sb.append(getNextCallDelay());
		return sb.toString();
	}

}
