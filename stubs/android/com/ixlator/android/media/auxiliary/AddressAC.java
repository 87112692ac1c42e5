package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): a channel's RTP and RTCP
 * address and the TOS byte of its packets.
 */
public class AddressAC {
	private String IPHost;
	private int RTPPort;
	private int RTCPPort;
	private byte tos;

	public String getIPHost() {
		return IPHost;
	}

	public void setIPHost(String host) {
		IPHost = host;
	}

	public int getRTPPort() {
		return RTPPort;
	}

	public void setRTPPort(int port) {
		RTPPort = port;
	}

	public void setRTCPPort(int port) {
		RTCPPort = port;
	}

	public void setTos(byte tos) {
		this.tos = tos;
	}

	void copyTo(AddressAC other) {
		other.IPHost = IPHost;
		other.RTPPort = RTPPort;
		other.RTCPPort = RTCPPort;
		other.tos = tos;
	}
}
