package com.oblezo.android.infra;

/**
 * Whether the device rings for a call, from its ringer mode.
 */
public enum RingMode {
	RING_ENABLED,
	RING_DISABLED
}
