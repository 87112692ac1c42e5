/*
 * Pairs an SRTP suite with its key parameters as an immutable value whose equality and hash cover
 * both, so two attributes with the same suite and key bytes compare equal.
 */
package com.oblezo.sdp.model;

import java.util.Objects;

/**
 * An SDP crypto attribute: the suite and the key parameters.
 */
public class Crypto {
	private final CryptoSuite cryptoSuite;
	private final KeyParams keyParams;

	public Crypto(CryptoSuite cryptoSuite, KeyParams keyParams) {
		this.cryptoSuite = cryptoSuite;
		this.keyParams = keyParams;
	}

	public CryptoSuite getCryptoSuite() {
		return cryptoSuite;
	}

	public KeyParams getKeyParams() {
		return keyParams;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Crypto)) {
			return false;
		}
		Crypto c = (Crypto) o;
		// The suite is an enum, so identity comparison is enough; keyParams may be null, which
		// Objects.equals handles.
		return cryptoSuite == c.cryptoSuite && Objects.equals(keyParams, c.keyParams);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cryptoSuite, keyParams);
	}
}
