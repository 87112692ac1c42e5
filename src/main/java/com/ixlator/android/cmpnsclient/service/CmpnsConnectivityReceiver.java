/*
 * Passes each connectivity broadcast, with its action copied, to CmpnsConnectivityIntentService so
 * the handling runs on that service's worker thread. It also offers the network check used by the
 * alarm receiver, the intent service and connectToPushServer.
 */
package com.ixlator.android.cmpnsclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixlator.android.cmpnsclient.util.Logger2;

public class CmpnsConnectivityReceiver extends BroadcastReceiver {

    /**
     * Determines if network connection is available.
     */
    protected static boolean isNetworkConnected(final Context context) {
            try {
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // getActiveNetworkInfo is null when no network is active; that case, and any
                // exception from the lookup, both give false.
                if(conMgr!=null && conMgr.getActiveNetworkInfo() != null
                        && conMgr.getActiveNetworkInfo().isConnected())
                {
                    return true;
                }
                
            } catch (Throwable ex) {
            }

        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("CmpnsConnectivityReceiver", "onReceive");
        Intent serviceIntent = new Intent(context, CmpnsConnectivityIntentService.class);
        serviceIntent.setAction(intent.getAction());
        context.startService(serviceIntent);
    }
}
