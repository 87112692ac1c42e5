/*
 * Maps a second set of layout names to their generated R.layout ids. It works the same way as
 * LayoutIds2, but with a separate list of layouts.
 */
package com.oblezo.android.pico;

/**
 * Layouts that the screens show.
 */
public final class LayoutRes {
	/**
	 * Each value is the R.layout id of the same name, so it always matches the generated resource
	 * table.
	 */
	public static final int call_interception = R.layout.call_interception;
	public static final int call_screen = R.layout.call_screen;
	public static final int choose_language = R.layout.choose_language;
	public static final int codecs = R.layout.codecs;
	public static final int network_settings = R.layout.network_settings;
	public static final int pelephone_in = R.layout.pelephone_in;
	public static final int pelephone_popup = R.layout.pelephone_popup;
	public static final int pelephone_terms = R.layout.pelephone_terms;
	public static final int remote_sip_message = R.layout.remote_sip_message;
	public static final int tab_indicator = R.layout.tab_indicator;
	public static final int tab_main = R.layout.tab_main;
}
