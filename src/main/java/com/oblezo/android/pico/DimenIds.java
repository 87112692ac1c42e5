/*
 * Holds resource ids as static constants: four fixed dimension values set in a static initializer,
 * and one layout id copied from R.
 */
package com.oblezo.android.pico;

public final class DimenIds {

	public static final int dimen1;
	public static final int dimen2;
	public static final int dimen3;
	public static final int dimen4;

	static {

		// These are literals, so unlike the field below they do not follow changes to R.
		dimen1 = 2131623937;
		dimen2 = 2131623938;
		dimen3 = 2131623939;
		dimen4 = 2131623940;
	}

	public static final int attaching = R.layout.attaching;
}
