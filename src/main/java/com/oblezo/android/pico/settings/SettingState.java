package com.oblezo.android.pico.settings;

/**
 * How the server sets a feature (video, STUN): off, on, or left to the user. The server sends it as
 * an int.
 */
public enum SettingState {
	DISABLED(0),
	ENABLED(1),
	USER_CONTROLLED(2);

	private final int value;

	private SettingState(int value) {
		this.value = value;
	}

	/** Unknown values (-1 for a missing attribute) fall back to DISABLED. */
	public static SettingState fromValue(int value) {
		for (SettingState state : values()) {
			if (state.value == value) {
				return state;
			}
		}
		return DISABLED;
	}
}
