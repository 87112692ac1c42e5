/*
 * Handles connectivity changes on the IntentService worker thread, but only when the stored
 * registration id begins with "POP" and the intent carries CONNECTIVITY_ACTION. When the network
 * is up, it runs the missed-call check and asks for an immediate alarm. When the network is down,
 * it broadcasts DISCONNECTED, cancels the alarm and closes any open push connection.
 */
package com.ixlator.android.cmpnsclient.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixlator.android.cmpnsclient.CmpnsPreferences;
import com.ixlator.android.cmpnsclient.util.Logger2;

public class CmpnsConnectivityIntentService extends IntentService {

    public CmpnsConnectivityIntentService() {
        super("CmpnsConnectivityIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger2.info("CmpnsConnectivityIntentService", "onReceive");
        CmpnsPreferences prefs = new CmpnsPreferences(this);
        String deviceRegistrationId = prefs.getDeviceRegistrationId();
        if (deviceRegistrationId != null && deviceRegistrationId.startsWith("POP") && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (CmpnsConnectivityReceiver.isNetworkConnected(this)) {
                Logger2.info("CmpnsConnectivityIntentService", "connected");
                MissedCallSync.checkMissedCallSync(this);
                // rescheduleAlarm does nothing while a PushMessageHandler instance is live, so an
                // existing connection is left in place.
                CmpnsAlarmAndLocks.rescheduleAlarm(this, prefs, true);
            } else {
                Logger2.info("CmpnsConnectivityIntentService", "not connected");
                CmpnsService.broadcastState(this, ConnectionResult.DISCONNECTED);
                CmpnsAlarmAndLocks.cancelAlarm(this);

                if (PushMessageHandler.instance != null) {
                    Logger2.info("CmpnsConnectivityIntentService", "PushMessageHandler closeConnection");
                    PushMessageHandler.instance.closeConnection();
                } else {
                    Logger2.info("CmpnsConnectivityIntentService", "PushMessageHandler instance null");
                }
            }
        }
    }

}
