package com.oblezo.log.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the app's own configuration, for pages and logs.
 */
public final class ConfigHelper {

	private ConfigHelper() {
	}

	/** The app's version name and code, e.g. "2.4.1 (241)"; empty if the package is unknown. */
	public static String getConfig(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName + " (" + info.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
