package com.oblezo.util.power;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while a call rings or ends: a counted wake lock that turns the screen on
 * when taken; each acquire needs its release, releaseAll drops it at once.
 */
public final class ScreenLock {
    private static PowerManager.WakeLock lock;

    private ScreenLock() {
    }

    @SuppressWarnings("deprecation")
    private static synchronized PowerManager.WakeLock get(Context context) {
        if (lock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "pico:screen");
        }
        return lock;
    }

    public static synchronized void acquire(Context context) {
        get(context).acquire();
    }

    public static synchronized void release(Context context) {
        PowerManager.WakeLock l = get(context);
        if (l.isHeld()) {
            l.release();
        }
    }

    public static synchronized void releaseAll() {
        while (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
