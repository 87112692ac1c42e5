package com.oblezo.log.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;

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

	/** The app's version name, or "" when the package manager does not know it. */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** The screen's size in pixels, e.g. "1080x1920". */
	public static String getScreenResolution(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	/** Whether an su binary stands in one of the usual places. */
	public static boolean isRooted() {
		for (String path : new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su" }) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
