package com.oblezo.log.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;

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

	/**
	 * Part {@code index} of the app's version name as a number: for "2.4.1", 0 gives the major
	 * version 2, 1 the minor 4 and 2 the patch 1; 0 where the name has no such numeric part.
	 */
	public static int getIntValue(Context context, int index) {
		String name = getVersionName(context);
		String[] parts = name == null ? new String[0] : name.split("\\.");
		try {
			return index < parts.length ? Integer.parseInt(parts[index].replaceAll("\\D.*", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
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

	/** The app's version name, e.g. "2.4.1"; empty if the package is unknown. */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The screen's size in pixels, e.g. "1080x2400". */
	public static String getScreenResolution(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static String getKernelVersion() {
		return System.getProperty("os.version");
	}

	/** Whether an su binary is on one of the usual paths. */
	public static boolean isRooted() {
		for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
