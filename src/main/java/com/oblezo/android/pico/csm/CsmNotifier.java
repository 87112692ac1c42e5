package com.oblezo.android.pico.csm;

import android.content.Intent;

import com.oblezo.android.infra.AppContext;
import com.oblezo.log.LogUtils;

/**
 * Tells the device's customer-service companion app of the app's events by a broadcast, as the
 * app tells its watchdog: the event's number and the user's display name (event 0: the first
 * connection).
 */
public final class CsmNotifier {

    public static final String ACTION = "com.action.ixlator.csm.event";

    private CsmNotifier() {
    }

    public static void sendEvent(int event, String displayName) {
        LogUtils.logDebug("CsmNotifier", "event " + event);
        Intent intent = new Intent(ACTION);
        intent.putExtra("CSM_EVENT", event);
        intent.putExtra("CSM_DISPLAY_NAME", displayName);
        intent.putExtra("CSM_PACKAGE_NAME", AppContext.getContext().getPackageName());
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        AppContext.getContext().sendBroadcast(intent);
    }
}
