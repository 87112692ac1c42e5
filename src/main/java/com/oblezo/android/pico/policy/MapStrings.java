/*
 * These are R string ids, not texts, so listeners must resolve them through Resources, where the
 * language file in use can override a text by its resource name.
 */
package com.oblezo.android.pico.policy;

import com.oblezo.android.pico.R;

/**
 * Texts that the map listeners show.
 */
public final class MapStrings {
	public static final int accuracyFormat = R.string.accuracy_format;
	public static final int markerTitle = R.string.marker_title;
	public static final int myLocationStatus = R.string.my_location_status;
	public static final int pickedLocationStatus = R.string.picked_location_status;
}
