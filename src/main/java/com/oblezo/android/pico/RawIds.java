package com.oblezo.android.pico;

/**
 * Raw files (and the missed-call icon) that the code reads by name.
 */
public final class RawIds {
	public static final int keystore = R.raw.keystore;
	public static final int login_result = R.raw.login_result;
	public static final int missedCallIcon = R.drawable.missedCallIcon;
	public static final int truststore = R.raw.truststore;
}
