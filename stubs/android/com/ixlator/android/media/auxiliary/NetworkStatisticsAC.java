package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): what the engine counted
 * of the RTP that reached a channel.
 */
public class NetworkStatisticsAC {
	public int packetsReceived;
	/** Packets missing from the sequence numbers seen. */
	public int packetsLost;
}
