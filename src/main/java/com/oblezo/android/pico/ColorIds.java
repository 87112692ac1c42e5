/*
 * Maps colour names to resource ids of two kinds: R.color entries hold colours, and R.string
 * entries hold colour text that has to be parsed. Each id has to be read with the lookup of its
 * own kind.
 */
package com.oblezo.android.pico;

/**
 * Colours that the code reads by name; those that it parses from text are strings.
 */
public final class ColorIds {
	/**
	 * This and the other R.string entries resolve to text, not to a colour int, so they go through
	 * a string lookup and then colour parsing.
	 */
	public static final int DISABLED_TEXT = R.string.DISABLED_TEXT;
	public static final int ENABLED_TEXT = R.string.ENABLED_TEXT;
	public static final int accepted_text_color = R.string.accepted_text_color;
	public static final int button_text_color = R.string.button_text_color;
	/**
	 * R.color entries like this one can go straight to a colour lookup.
	 */
	public static final int dialing_code_color = R.color.dialing_code_color;
	public static final int inboundDisabledBackground = R.string.inboundDisabledBackground;
	public static final int inboundEnabledBackground = R.string.inboundEnabledBackground;
	public static final int languageHighlight = R.color.languageHighlight;
	public static final int match_name_highlight = R.color.match_name_highlight;
	public static final int match_name_text = R.color.match_name_text;
	public static final int match_number_highlight = R.color.match_number_highlight;
	public static final int match_number_text = R.color.match_number_text;
	public static final int not_accepted_text_color = R.string.not_accepted_text_color;
	public static final int phone_number_color = R.color.phone_number_color;
	public static final int rightButtonText = R.string.rightButtonText;
	public static final int sbb_domain_list_text = R.color.sbb_domain_list_text;
	public static final int sbb_language_list_text = R.color.sbb_language_list_text;
	public static final int sbb_phone_hint = R.color.sbb_phone_hint;
	public static final int statusAutomaticColor = R.color.statusAutomaticColor;
	public static final int statusNativeColor = R.color.statusNativeColor;
	public static final int statusWebRtcColor = R.color.statusWebRtcColor;
}
