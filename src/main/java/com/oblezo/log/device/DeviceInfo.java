package com.oblezo.log.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

/**
 * Facts about the device, for pages and logs.
 */
public final class DeviceInfo {

	private DeviceInfo() {
	}

	/** The app's version name, as "2.4.1"; "" if the package is unknown. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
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
