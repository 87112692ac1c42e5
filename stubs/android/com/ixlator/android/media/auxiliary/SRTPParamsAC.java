package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): the SRTP master key and
 * protection settings of one direction of a channel.
 */
public class SRTPParamsAC {
	/** One key byte per char. */
	public char[] key;
	public int DigestSize;
	public boolean RTCPAuthentication;
	public boolean RTCPEncryption;
	public boolean RTPAuthentication;
	public boolean RTPEncryption;
	public boolean SSRTP;
	public int KeyDerivationRatePower;
}
