package com.oblezo.android.infra;

import android.content.Context;
import android.os.PowerManager;

import com.oblezo.log.LogUtils;

/**
 * The device's side of a call session: the call lock (the proximity sensor turns the screen off
 * while the phone is at the ear) and the connected lock (the CPU stays on for the answered call),
 * and the session's state: started (the infra service runs: the app set it up with start, a call
 * screen shows), an incoming call being set up, a native call prepared, video on.
 */
public final class CallSessionUtils {
    private static final String TAG = "CallSession";
    private static boolean enabled;
    private static boolean sessionActive;
    private static boolean incomingCall;
    private static boolean videoStarted;
    private static PowerManager.WakeLock callLock;
    private static PowerManager.WakeLock connectedLock;

    private CallSessionUtils() {
    }

    public static synchronized void start() {
        enabled = true;
    }

    public static synchronized void stop() {
        enabled = false;
        clearSession();
        releaseCallLock();
        releaseConnectedLock();
    }

    public static synchronized void startSession() {
        sessionActive = enabled;
        LogUtils.logDebug(TAG, "session started: " + sessionActive);
    }

    public static synchronized void stopSession() {
        sessionActive = false;
    }

    /** A call handed to the native dialer: no session of this app. */
    public static synchronized void prepareSession() {
        clearSession();
    }

    public static synchronized void resetSession() {
        clearSession();
    }

    public static synchronized void clearSession() {
        sessionActive = false;
        incomingCall = false;
        videoStarted = false;
    }

    public static synchronized void prepareIncomingCall() {
        incomingCall = true;
    }

    public static synchronized void clearIncomingCall() {
        incomingCall = false;
    }

    /** Logged in again: an incoming call set up before is not pending any more. */
    public static synchronized void onLoggedIn() {
        LogUtils.logDebug(TAG, "logged in, incoming call pending: " + incomingCall);
    }

    public static synchronized void onVideoStarted() {
        videoStarted = true;
    }

    @SuppressWarnings("deprecation")
    public static synchronized void acquireCallLock() {
        if (callLock == null) {
            PowerManager pm = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
            callLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "pico:call");
        }
        if (!callLock.isHeld()) {
            callLock.acquire();
        }
    }

    public static synchronized void releaseCallLock() {
        if (callLock != null && callLock.isHeld()) {
            callLock.release();
        }
    }

    public static synchronized void acquireConnectedLock() {
        if (connectedLock == null) {
            PowerManager pm = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
            connectedLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pico:connected");
        }
        if (!connectedLock.isHeld()) {
            connectedLock.acquire();
        }
    }

    public static synchronized void releaseConnectedLock() {
        if (connectedLock != null && connectedLock.isHeld()) {
            connectedLock.release();
        }
    }
}
