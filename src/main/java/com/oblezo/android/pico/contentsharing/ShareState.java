/*
 * Process-wide static slots for one pending share: a flag, source and crop URIs, a time, a path
 * and a name.
 */
package com.oblezo.android.pico.contentsharing;

import android.net.Uri;

public final class ShareState {

    public static boolean pendingFlag = false;
    public static Uri pendingUri = null;
    public static Uri pendingCropUri = null;
    public static long pendingTime = -1;
    public static String pendingPath = null;
    public static String pendingName = null;
}
