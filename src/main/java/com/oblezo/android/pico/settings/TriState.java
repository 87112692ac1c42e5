package com.oblezo.android.pico.settings;

/**
 * A yes/no setting that can still be unset.
 */
public enum TriState {
	NOT_INITIALIZE, TRUE, FALSE
}
