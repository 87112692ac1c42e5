/*
 * Gives each array resource of the app a public constant that holds its R.array id, so code can
 * name an array through this class. AboutContentActivity, for example, passes aboutPage to
 * BaseWebViewActivity together with ContentPageType.ABOUT. The constants only hold ids; the
 * arrays' contents are read from the resources wherever an id is used.
 */
package com.oblezo.android.pico;

/**
 * Arrays that the code reads by name.
 */
public final class ArrayResources {
	public static final int audio_codecs = R.array.audio_codecs;
	public static final int callMethodChoices = R.array.callMethodChoices;
	public static final int call_statuses = R.array.call_statuses;
	public static final int call_options = R.array.call_options;
	public static final int country_prefixes = R.array.country_prefixes;
	public static final int crypto_suites = R.array.crypto_suites;
	public static final int aboutPage = R.array.aboutPage;
	public static final int helpPage = R.array.helpPage;
	public static final int languages = R.array.languages;
	public static final int mobile_prefill_values = R.array.mobile_prefill_values;
	public static final int retry_intervals = R.array.retry_intervals;
	public static final int sbb_signup_codes = R.array.sbb_signup_codes;
	public static final int sip_config = R.array.sip_config;
	public static final int video_codecs = R.array.video_codecs;
	public static final int service_numbers = R.array.service_numbers;
}
