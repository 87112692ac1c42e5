package com.oblezo.android.pico;

/**
 * Colours that the code reads by name; those that it parses from text are strings.
 */
public final class ColorRes {
	public static final int in_disabled_color = R.string.in_disabled_color;
	public static final int in_enabled_color = R.string.in_enabled_color;
	public static final int language_item_text = R.color.language_item_text;
}
