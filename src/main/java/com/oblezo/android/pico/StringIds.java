package com.oblezo.android.pico;

/**
 * String resources that the code reads by name.
 */
public final class StringIds {
	public static final int offline_mode_max_counter = R.string.offline_mode_max_counter;
	public static final int prefs_class_file_name = R.string.prefs_class_file_name;
	public static final int prefs_value_file_name = R.string.prefs_value_file_name;
	public static final int CODEC_CONTROL = R.string.CODEC_CONTROL;
	public static final int MIC_DIGITAL_GAIN = R.string.MIC_DIGITAL_GAIN;
	public static final int SILK_16K_ENCODER_SAMPLING_RATE = R.string.SILK_16K_ENCODER_SAMPLING_RATE;
	public static final int SILK_16K_FEC_ENABLED = R.string.SILK_16K_FEC_ENABLED;
	public static final int SILK_16K_MAX_AVERAGE_BITRATE = R.string.SILK_16K_MAX_AVERAGE_BITRATE;
	public static final int SILK_DEFAULT_ENCODER_SAMPLING_RATE = R.string.SILK_DEFAULT_ENCODER_SAMPLING_RATE;
	public static final int SILK_DEFAULT_FEC_ENABLED = R.string.SILK_DEFAULT_FEC_ENABLED;
	public static final int SILK_DEFAULT_MAX_AVERAGE_BITRATE = R.string.SILK_DEFAULT_MAX_AVERAGE_BITRATE;
}
