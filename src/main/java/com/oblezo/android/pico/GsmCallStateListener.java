package com.oblezo.android.pico;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.oblezo.android.engine.PhoneCommands;

/**
 * Follows the device's own (GSM) calls, so that the phone engine turns away VoIP calls while one
 * is ringing or in progress.
 */
final class GsmCallStateListener extends PhoneStateListener {

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        PhoneCommands.setGsmCallActive(state != TelephonyManager.CALL_STATE_IDLE);
    }
}
