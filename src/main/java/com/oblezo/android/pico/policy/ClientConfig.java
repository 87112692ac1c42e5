/*
 * The constants are R ids, not the texts or images themselves, so each must be resolved through
 * Resources where it is used.
 */
package com.oblezo.android.pico.policy;

import com.oblezo.android.pico.R;

/**
 * Texts and the action bar icon of the map screen.
 */
public final class ClientConfig {
	public static final int mapTitleId = R.string.map_title;
	public static final int actionBarTitleId = R.string.map_action_bar_title;
	public static final int actionBarSubtitleId = R.string.map_action_bar_subtitle;
	public static final int locationDisabledMessageId = R.string.location_disabled_message;
	/**
	 * The buttons use the shared ok and cancel strings rather than map-specific ones.
	 */
	public static final int positiveButtonTextId = R.string.ok;
	public static final int negativeButtonTextId = R.string.cancel;
	/**
	 * The icon reuses the notification drawable.
	 */
	public static final int actionBarIconId = R.drawable.notification_icon;
}
