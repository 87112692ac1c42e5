/*
 * Records whether the user turned outgoing-call interception on or off, then syncs the receiver
 * and refreshes the call-forwarding status on screen.
 */
package com.oblezo.android.pico;

import android.widget.CompoundButton;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.CallInterceptMode;
import com.oblezo.android.pico.receivers.OutCallReceiver;

final class OutCallToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    // onstructor
    OutCallToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPrefs.setCallInterception(isChecked ? CallInterceptMode.ENABLED_BY_USER : CallInterceptMode.DISABLED_BY_USER);
        // The receiver's flag follows the login state, not isChecked, so switching on while logged
        // out still leaves interception off in the receiver.
        OutCallReceiver.setInterceptEnabled(PhoneCommands.isLoggedIn());
        activity.updateCallForwardingStatus();
    }
}
