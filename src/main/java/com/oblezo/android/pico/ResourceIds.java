/*
 * Gives the screens' string resources second names that equal their generated R.string ids. Some
 * are dialog texts, and some are the string resources that the class comment calls flags.
 */
package com.oblezo.android.pico;

/**
 * Texts and flags that the screens read by name.
 */
public final class ResourceIds {
	/**
	 * Title, message and button texts of one dialog. The two button texts are separate ids.
	 */
	public static final int APP_DIALOG_MESSAGE = R.string.APP_DIALOG_MESSAGE;
	public static final int APP_DIALOG_TITLE = R.string.APP_DIALOG_TITLE;
	public static final int APP_NEGATIVE_BUTTON = R.string.APP_NEGATIVE_BUTTON;
	public static final int APP_POSITIVE_BUTTON = R.string.APP_POSITIVE_BUTTON;
	/**
	 * Three title and message pairs, one pair for each of the cancel, no and yes cases.
	 */
	public static final int EXIT_CANCEL_MESSAGE = R.string.EXIT_CANCEL_MESSAGE;
	public static final int EXIT_CANCEL_TITLE = R.string.EXIT_CANCEL_TITLE;
	public static final int EXIT_NO_MESSAGE = R.string.EXIT_NO_MESSAGE;
	public static final int EXIT_NO_TITLE = R.string.EXIT_NO_TITLE;
	public static final int EXIT_YES_MESSAGE = R.string.EXIT_YES_MESSAGE;
	public static final int EXIT_YES_TITLE = R.string.EXIT_YES_TITLE;
	public static final int FACEBOOK_DISCONNECT_MESSAGE = R.string.FACEBOOK_DISCONNECT_MESSAGE;
	/**
	 * The FEATURE_ entries are string resources too. Their values come from the resource files, so
	 * they can vary by build or by locale folder without changing code.
	 */
	public static final int FEATURE_CALL_LAUNCHER = R.string.FEATURE_CALL_LAUNCHER;
	public static final int FEATURE_CMMS_LOGOUT = R.string.FEATURE_CMMS_LOGOUT;
	public static final int FEATURE_PALTEL_LOGOUT = R.string.FEATURE_PALTEL_LOGOUT;
	public static final int FEATURE_VOIP_POLICY = R.string.FEATURE_VOIP_POLICY;
	/**
	 * The title and message pair used with the PALTEL logout.
	 */
	public static final int PALTEL_LOGOUT_MESSAGE = R.string.PALTEL_LOGOUT_MESSAGE;
	public static final int PALTEL_LOGOUT_TITLE = R.string.PALTEL_LOGOUT_TITLE;
}
