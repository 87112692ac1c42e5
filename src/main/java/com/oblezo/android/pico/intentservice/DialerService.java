/*
 * Opens the dial pad to place a call to the number held in PhApp.natvieCallPhoneNumber. It first
 * sets PhApp.isFromNativeCaller, then starts DialPadActivity with the number as "RemoteUID" and
 * "StartCall" set to true. Any Throwable from building or starting the activity is logged and
 * swallowed, so the service never fails on it.
 */
package com.oblezo.android.pico.intentservice;

import android.content.Intent;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.intentservice.WakefulIntentService;
import com.oblezo.android.pico.DialPadActivity;
import com.oblezo.android.pico.PhApp;
import com.oblezo.log.LogUtils;

public class DialerService extends WakefulIntentService {

    public DialerService() {
        super("DialerService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        try {
            PhApp.isFromNativeCaller = true;
            LogUtils.logDebug("aaa", "DialerService " + PhApp.natvieCallPhoneNumber );
            Intent activityIntent = new Intent(AppContext.getContext(), DialPadActivity.class);
            activityIntent.putExtra("RemoteUID" , PhApp.natvieCallPhoneNumber);
            activityIntent.putExtra("StartCall" , Boolean.TRUE);
            activityIntent.addFlags(268435456);
            AppContext.getContext().startActivity(activityIntent);
        } catch (Throwable e) {
            LogUtils.logErrorException("DialerService", "start activity error", e);
        }
    }
}
