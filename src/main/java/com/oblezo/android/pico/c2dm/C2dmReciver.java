/*
 * Hands each broadcast to a wakeful intent service, acquiring the wake lock before startService so
 * the device stays awake until the service runs. MISSED_CALL goes to MissedCallsIntentService with
 * its data list; every other action goes to C2dmIntentService.
 */
package com.oblezo.android.pico.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlator.android.cmpnsclient.service.ConnectionResult;
import com.oblezo.android.infra.intentservice.WakefulIntentService;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;

public class C2dmReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.logDebug(TAG, "---> onReceive action: " + action);

        // Any other action, including an unknown one, goes to C2dmIntentService, which then only
        // logs it.
        if (action.equals("com.ixlator.android.cmpns.action.MISSED_CALL")) {
            WakefulIntentService.acquireWakeLock(context);
            // Start the service, keeping the device awake while it is launching.

            Intent i = new Intent(context, MissedCallsIntentService.class);
            i.setAction(intent.getAction());
            i.putExtra("data", (ArrayList<?>)intent.getSerializableExtra("data"));
            context.startService(i);
        }
        else {
            WakefulIntentService.acquireWakeLock(context);
            // Start the service, keeping the device awake while it is launching.

            Intent i = new Intent(context, C2dmIntentService.class);
            i.setAction(intent.getAction());
            // All four extras are copied whatever the action, so the ones a broadcast lacks arrive
            // as null.
            i.putExtra("state", (ConnectionResult)intent.getSerializableExtra("state"));
            i.putExtra("message", intent.getStringExtra("message"));
            i.putExtra("type", intent.getStringExtra("type"));
            i.putExtra("token", intent.getStringExtra("token"));
            context.startService(i);
        }
    }

    private static final String TAG = "C2dmReciver";
}
