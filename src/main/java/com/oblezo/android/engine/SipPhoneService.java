package com.oblezo.android.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.oblezo.android.pico.PhApp;
import com.oblezo.log.LogUtils;

/**
 * The service in which the phone engine runs: starting it initialises the app's phone, SIP stack
 * and login (PhApp.init, once per process); it is told to stop when the app closes.
 */
public class SipPhoneService extends Service {

    /** Whether the service has been started and not yet destroyed. */
    public static volatile boolean running;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logDebug("SipPhoneService", "start, running " + running);
        running = true;
        PhApp.init();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.logDebug("SipPhoneService", "destroy");
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
