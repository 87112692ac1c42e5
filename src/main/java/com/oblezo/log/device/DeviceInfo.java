package com.oblezo.log.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

/**
 * Facts about the device, for pages and logs.
 */
public final class DeviceInfo {

	private DeviceInfo() {
	}

	/** Maker, model and Android release, e.g. "Google Pixel 7, Android 14". */
	public static String getDeviceInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
	}

	/** Whether the screen is a tablet's, large or bigger. */
	public static boolean isTablet() {
		return (Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
