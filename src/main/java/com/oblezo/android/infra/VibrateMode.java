package com.oblezo.android.infra;

/**
 * Whether the device vibrates for a call, from its ringer mode and settings.
 */
public enum VibrateMode {
	VIBRATE_ENABLED,
	VIBRATE_DISABLED
}
