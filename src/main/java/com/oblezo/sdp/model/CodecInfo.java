package com.oblezo.sdp.model;

/**
 * A codec of the client's configuration: its SDP name (with the clock rate for audio, as
 * "PCMU/8000") and payload type, with its fmtp parameters, packet time and SRTP crypto suites.
 */
public class CodecInfo {
	private final String name;
	private final int payloadType;
	private String params;
	private int ptime;
	private boolean srtp;
	private CryptoSuite[] cryptoSuites = new CryptoSuite[0];

	public CodecInfo(String name, int payloadType) {
		this.name = name;
		this.payloadType = payloadType;
	}

	public String getName() {
		return name;
	}

	public int getPayloadType() {
		return payloadType;
	}

	/** The fmtp parameters, as "annexb=no"; null for none. */
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	/** Milliseconds of audio a packet; 0 for the default. */
	public int getPtime() {
		return ptime;
	}

	public void setPtime(int ptime) {
		this.ptime = ptime;
	}

	public void enableSrtp() {
		srtp = true;
	}

	public void setCryptoSuites(CryptoSuite[] suites) {
		cryptoSuites = suites;
	}

	@Override
	public String toString() {
		return name + " " + payloadType;
	}
}
