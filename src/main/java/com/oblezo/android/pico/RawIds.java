/*
 * Gives names to raw resource ids, such as tones, sound files and key and certificate stores, so
 * code can read them by these names.
 */
package com.oblezo.android.pico;

/**
 * Raw files (and the missed-call icon) that the code reads by name.
 */
public final class RawIds {
	public static final int busy_tone = R.raw.busy_tone;
	public static final int cmpns_certificate = R.raw.cmpns_certificate;
	public static final int hangup_tone = R.raw.hangup_tone;
	public static final int keystore = R.raw.keystore;
	public static final int login_result = R.raw.login_result;
	/**
	 * This is the only entry that points at R.drawable rather than R.raw. It is still an int
	 * resource id, so it can share the class.
	 */
	public static final int missedCallIcon = R.drawable.missedCallIcon;
	public static final int poor_call_quality = R.raw.poor_call_quality;
	public static final int ringback = R.raw.ringback;
	public static final int standard_call_ringtone = R.raw.standard_call_ringtone;
	public static final int standard_call_ringtone2 = R.raw.standard_call_ringtone2;
	public static final int toot_toot = R.raw.toot_toot;
	public static final int truststore = R.raw.truststore;
	public static final int wait_call = R.raw.wait_call;
}
