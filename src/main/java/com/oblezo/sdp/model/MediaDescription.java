/*
 * Holds one negotiated stream. Codec, payload type, sample rate, ptime and local port are fixed at
 * construction. The far end's host and port, both fmtp strings and both crypto attributes can be
 * set later. equals compares every field, so a changed address, fmtp or key makes two descriptions
 * differ.
 */
package com.oblezo.sdp.model;

import java.util.Objects;

/**
 * One negotiated media stream of a call: the codec, the far end's address, the local RTP port, and
 * the fmtp and crypto attributes of both sides.
 */
public class MediaDescription {
	private final String codecName;
	private final int payloadType;
	private final int sampleRate;
	private final int ptime;
	private String host;
	private int port;
	private final int localPort;
	private String localFmtp;
	private String remoteFmtp;
	private Crypto localCrypto;
	private Crypto remoteCrypto;

	public MediaDescription(String codecName, int payloadType, int sampleRate, int ptime, String host, int port,
			int localPort) {
		this.codecName = codecName;
		this.payloadType = payloadType;
		this.sampleRate = sampleRate;
		this.ptime = ptime;
		this.host = host;
		this.port = port;
		this.localPort = localPort;
	}

	public String getCodecName() {
		return codecName;
	}

	public int getPayloadType() {
		return payloadType;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getPtime() {
		return ptime;
	}

	/** The far end's address. */
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getLocalPort() {
		return localPort;
	}

	public String getLocalFmtp() {
		return localFmtp;
	}

	public void setLocalFmtp(String fmtp) {
		localFmtp = fmtp;
	}

	public String getRemoteFmtp() {
		return remoteFmtp;
	}

	public void setRemoteFmtp(String fmtp) {
		remoteFmtp = fmtp;
	}

	public Crypto getLocalCrypto() {
		return localCrypto;
	}

	public void setLocalCrypto(Crypto crypto) {
		localCrypto = crypto;
	}

	public Crypto getRemoteCrypto() {
		return remoteCrypto;
	}

	public void setRemoteCrypto(Crypto crypto) {
		remoteCrypto = crypto;
	}

	/**
	 * True when either side carried a crypto attribute, even if the other did not.
	 */
	public boolean hasCrypto() {
		return localCrypto != null || remoteCrypto != null;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MediaDescription)) {
			return false;
		}
		MediaDescription m = (MediaDescription) o;
		// Crypto values are compared through Crypto.equals, which compares the suite and the key
		// bytes.
		return Objects.equals(codecName, m.codecName) && payloadType == m.payloadType && sampleRate == m.sampleRate
				&& ptime == m.ptime && Objects.equals(host, m.host) && port == m.port && localPort == m.localPort
				&& Objects.equals(localFmtp, m.localFmtp) && Objects.equals(remoteFmtp, m.remoteFmtp)
				&& Objects.equals(localCrypto, m.localCrypto) && Objects.equals(remoteCrypto, m.remoteCrypto);
	}

	@Override
	public int hashCode() {
		// Only codec name, payload type, host and both ports feed the hash; equals checks these
		// too, so equal objects still hash alike. host and port are settable, so changing them
		// changes the hash.
		return Objects.hash(codecName, payloadType, host, port, localPort);
	}

	@Override
	public String toString() {
		// Example: PCMU, rate 8000, pt 0, ptime 20, host "peer", port 4000, local port 5000 gives
		// "PCMU/8000 pt 0 ptime 20 to peer:4000 from port 5000".
		return codecName + "/" + sampleRate + " pt " + payloadType + " ptime " + ptime + " to " + host + ":" + port
				+ " from port " + localPort;
	}
}
