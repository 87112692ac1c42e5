package com.ixlator.android.cmpnsclient.util;

import android.content.Context;
import android.os.Build;

/**
 * What the push client tells about the device and the app.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The app's version name, or null when the package manager can't tell it.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True on Android 2.1 and older (API 7 and below), which have no C2DM.
     */
    public static boolean isLegacySdk() {
        return Build.VERSION.SDK_INT < 8;
    }
}
