package com.oblezo.sdp.model;

/**
 * A codec of the client's configuration: its SDP name (with the clock rate for audio, as
 * "PCMU/8000") and payload type.
 */
public class CodecInfo {
	private final String name;
	private final int payloadType;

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

	@Override
	public String toString() {
		return name + " " + payloadType;
	}
}
