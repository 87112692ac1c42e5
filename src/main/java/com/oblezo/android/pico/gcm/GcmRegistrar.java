package com.oblezo.android.pico.gcm;

/**
 * The app's push registration; callListener is the screen that hears of missed-call pushes.
 */
public final class GcmRegistrar {
    public static GcmCallListener callListener;

    private GcmRegistrar() {
    }
}
