package com.oblezo.sdp.model;

/**
 * The SRTP crypto suites of an SDP crypto attribute (RFC 4568).
 */
public enum CryptoSuite {
	UNKNOWN_SUITE,
	AES_CM_128_HMAC_SHA1_32,
	AES_CM_128_HMAC_SHA1_80,
	F8_128_HMAC_SHA1_80
}
