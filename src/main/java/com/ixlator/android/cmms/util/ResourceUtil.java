package com.ixlator.android.cmms.util;

import android.content.Context;

import com.oblezo.android.pico.R;

/**
 * Reads the CMMS connection settings of the app's resources: the connect timeout, the read
 * timeout (both in milliseconds) and the number of retries, in that order.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getEntry(Context context, int index) {
        return context.getResources().getIntArray(R.array.cmms_connection)[index];
    }
}
