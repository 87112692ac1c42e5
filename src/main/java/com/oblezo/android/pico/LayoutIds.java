package com.oblezo.android.pico;

public final class LayoutIds {

	/**
	 * Set once at class load; the value must stay in step with the app's resources.
	 */
	public static final int layout6;

	static {

		layout6 = 2130968582;
	}

	public LayoutIds() {

	}
}
