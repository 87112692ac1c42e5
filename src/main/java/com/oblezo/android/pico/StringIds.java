package com.oblezo.android.pico;

/**
 * String resources that the code reads by name.
 */
public final class StringIds {
	public static final int offline_mode_max_counter = R.string.offline_mode_max_counter;
	public static final int prefs_class_file_name = R.string.prefs_class_file_name;
	public static final int prefs_value_file_name = R.string.prefs_value_file_name;
}
