package com.oblezo.android.pico.gcm;

/**
 * Told of a push that reports a missed call, while a screen listens (GcmRegistrar.callListener).
 */
public interface GcmCallListener {
    void onMissedCall(String phoneNumber);
}
