package com.oblezo.sdp.model;

import java.util.Arrays;

/**
 * The key parameters of an SDP crypto attribute: the master key and salt, decoded.
 */
public class KeyParams {
	private final byte[] key;

	public KeyParams(byte[] key) {
		this.key = key;
	}

	public byte[] getKey() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof KeyParams && Arrays.equals(key, ((KeyParams) o).key);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(key);
	}
}
