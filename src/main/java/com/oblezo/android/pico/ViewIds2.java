/*
 * Holds resource ids as static constants: three fixed view values set in a static initializer, and
 * three brush-size integer ids copied from R.
 */
package com.oblezo.android.pico;

public final class ViewIds2 {

	public static final int view2;
	public static final int view3;
	public static final int view4;

	static {

		view2 = 2131296258;
		view3 = 2131296259;
		view4 = 2131296260;
	}

	public static final int defaultBrushSize = R.integer.defaultBrushSize;
	public static final int maxBrushSize = R.integer.maxBrushSize;
	public static final int minBrushSize = R.integer.minBrushSize;
}
