package com.oblezo.android.infra.intentservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the device awake while it works. A receiver calls acquireWakeLock
 * before it starts the service; the lock is released when the service has handled its intents and
 * stops. Subclasses override doWakefulWork, or onHandleIntent itself.
 */
public class WakefulIntentService extends IntentService {

    private static PowerManager.WakeLock lock;

    public WakefulIntentService(String name) {
        super(name);
    }

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager manager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulIntentService");
            lock.setReferenceCounted(false);
        }
        return lock;
    }

    public static void acquireWakeLock(Context context) {
        getLock(context).acquire();
    }

    public static void releaseWakeLock(Context context) {
        PowerManager.WakeLock wakeLock = getLock(context);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void doWakefulWork(Intent intent) {
    }

    @Override
    public void onHandleIntent(Intent intent) {
        doWakefulWork(intent);
    }

    @Override
    public void onDestroy() {
        releaseWakeLock(this);
        super.onDestroy();
    }
}
