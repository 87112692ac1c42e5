/*
 * Broadcast receiver that reacts only to the Bluetooth device-found action. For that action it
 * logs whether the Bluetooth helper reports Bluetooth as available; every other action passes
 * through with no effect.
 */
package com.oblezo.android.pico;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblezo.android.pico.bluetooth.BluetoothHelper;
import com.oblezo.log.LogUtils;

final class BluetoothReceiver extends BroadcastReceiver {
    private final ConnectedActivity activity;

    BluetoothReceiver(ConnectedActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context paramContext, Intent paramIntent) {
        String str = paramIntent.getAction();
        // Calling equals on the constant means a null action compares false instead of throwing.
        if ("android.bluetooth.device.action.FOUND".equals(str)) {
            if (BluetoothHelper.isAvailable()) {
                LogUtils.logDebug("Connected", "Bluetooth available");
            } else {
                LogUtils.logDebug("Connected", "Bluetooth unavailable");
            }
        }
    }
}
