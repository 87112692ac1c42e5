/*
 * A bounded FIFO of received datagrams that also sizes its own pool of parser threads. put runs on
 * receiver threads; it starts a new parser when none is idle and the maximum has not been reached.
 * take blocks the parser threads and returns null to any of them that should exit.
 * adjustThreadCount runs at a fixed interval. It uses the smallest number of idle parsers seen
 * since its last run to set how many should exit. All counters are guarded by this object's
 * monitor.
 */
package com.oblezo.tls;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.util.Registry;
import com.oblezo.sip.stack.util.Scheduler;

import java.io.IOException;
import java.util.LinkedList;

public final class UdpQueue {

	public UdpQueue(int maxSize) {
		this.maxSize = maxSize;
		packets = new LinkedList();
		// The trimming job is scheduled once, at construction, and then reschedules itself.
		Scheduler.schedule(new UdpParserTerminatorJob(), terminatorInterval);
	}

	// Called by UdpParserThread
	public final synchronized TransportInfo take() {
		TransportInfo result = null; // null is signal to UdpParserThread to stop itself
		waitingConsumers++;
		boolean willTerminateItSelf = false;
		while (true) {
			if (!packets.isEmpty()) {
				// addFirst in put and removeLast here make the queue first-in, first-out.
				result = (TransportInfo)packets.removeLast();
				break;
			}
			else {
				// Termination is honoured only when the queue is empty, so pending packets are
				// drained before any thread stops.
				if (terminateRequests > 0) {
					willTerminateItSelf = true;
					break;
				}
			}
			try {
				wait();
			}
			catch (InterruptedException e) {}
		} // while
		waitingConsumers--;
		// Records the lowest idle count since the last adjustment.
		minWaiting = Math.min(minWaiting, waitingConsumers);
		if (willTerminateItSelf) {
			threadCount --;
			terminateRequests--;
			// Passes the wake-up on, so another waiting parser can take any remaining termination
			// request.
			notify();
			if (LogUtils.isLoggable(3))
				LogUtils.logDebug("UdpParserAdd", "UdpQueue.get: return null (request to terminate UdpParserThread)");
		}
		return result;
	}

	// Called by UdpReceiverThread
	public final synchronized void put(TransportInfo ti) throws IOException {
		// The thread count is checked and a parser started before the overflow test, so a thread
		// can be started even when this packet is then rejected.
		if (waitingConsumers == 0 &&
				threadCount < maxThreads) {
			if (LogUtils.isLoggable(3))
				LogUtils.logDebug("UdpParserAdd", "UdpQueue.put: there isn't a waiting UdpParserThread, so create a new one");
			threadCount++;
			UdpParserThread t = new UdpParserThread(this);
			t.start();
		}
		int size = packets.size();
		if (size >= maxSize) { // overflow
			// Wakes a parser to drain the full queue before rejecting the packet.
			notify();
			throw new IOException("UDP queue overflow, max size is " + maxSize);
		}
		// The peak is the size before this insert.
		peakSize = Math.max(peakSize, size);
		packets.addFirst(ti);
		notify();
	}

	// Called by UdpParserTerminatorJob
	public final synchronized void adjustThreadCount() {
		historyIndex++;
		historyIndex %= ZONE_SIZE;
		// The ring of 20 samples starts at slot 1, because the index is incremented before the
		// first write.
		threadHistory[historyIndex] = threadCount;
		sizeHistory[historyIndex] = peakSize;
		peakSize = packets.size(); /* current */
		// Half the idle surplus is retired per round. Example: minWaiting 7 and minThreads 2 give
		// 5, halved to 2. A surplus of 1 stays 1.
		int surplus = minWaiting - minThreads;
		if (surplus > 1)
			surplus /= 2;
		if (surplus > 0) { // Activate termination requests
			if (LogUtils.isLoggable(3))
				LogUtils.logDebug("UdpParserAdd", "UdpQueue.threadTerminator: should terminate " + surplus + " UdpParserThread");
			// Replaces any termination requests still pending from the previous round rather than
			// adding to them.
			terminateRequests = surplus;
			notify();
		}
		// Starts a new observation window from the current idle count.
		minWaiting = waitingConsumers;
	}

	//--------------------------------------------------------------------

	private int                 maxSize;
	private LinkedList packets;
	private int                 waitingConsumers;
	private int                 minWaiting;
	private int                 minThreads   = Registry.getUdpParserMinThreads();
	private int                 maxThreads   = Registry.getUdpParserMaxThreads();
	// Zone
	static final int            ZONE_SIZE = 20; // points
	private int                 threadHistory[] = new int[ZONE_SIZE];
	private int          sizeHistory[]   = new int[ZONE_SIZE];
	private int                 historyIndex;
	/**
	 * Read by UdpParserTerminatorJob as the delay until its next run.
	 */
	int                 terminatorInterval = Registry.getUdpParserTerminatorInterval();
	private int                 peakSize;                    // peak queue size in the last period
	private int                 threadCount; // total alive
	private int                 terminateRequests; // from adjustThreadCount

}
