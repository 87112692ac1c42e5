package com.oblezo.android.pico;

/**
 * Told when a push reports that a call was missed, while the incoming call screen shows.
 */
public interface GcmCallListener {
    void onMissedCall(String phoneNumber);
}
