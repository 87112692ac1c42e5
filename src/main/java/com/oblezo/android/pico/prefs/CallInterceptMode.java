package com.oblezo.android.pico.prefs;

/**
 * The user's choice on call interception, stored as an int under PrefKey.CALL_INTERCEPTION.
 */
public enum CallInterceptMode {
	NOT_SET(-1),
	DISABLED_BY_USER(0),
	ENABLED_BY_USER(1);

	private final int value;

	private CallInterceptMode(int value) {
		this.value = value;
	}

	/** Unknown values fall back to NOT_SET, so this never returns null. */
	public static CallInterceptMode fromValue(int value) {
		for (CallInterceptMode mode : values()) {
			if (mode.value == value) {
				return mode;
			}
		}
		return NOT_SET;
	}

	public final int getValue() {
		return value;
	}
}
