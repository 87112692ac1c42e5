package com.oblezo.android.pico.bluetooth;

import com.oblezo.android.media.AcAudioManager;

/**
 * The call's Bluetooth headset, as the audio manager sees it.
 */
public final class BluetoothHelper {

    private BluetoothHelper() {
    }

    public static boolean isAvailable() {
        return AcAudioManager.getInstance().isBluetoothAvailable();
    }

    /** Takes the call's audio off the headset, back to the earpiece, once no call is left. */
    public static void disable() {
        AcAudioManager manager = AcAudioManager.getInstance();
        if (manager.getCurrentAudioRoute() == AcAudioManager.AudioRoute.BLUETOOTH) {
            manager.setAudioRoute(AcAudioManager.AudioRoute.HEADSET);
        }
    }
}
