/*
 * Applies the mode-change switch on a worker thread. It stores the value and clears the
 * missed-call flag, then either removes the signout header and logs in, or adds register headers
 * and logs out. It always ends by posting a login-state event.
 */
package com.oblezo.android.pico;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.c2dm.C2dmUtils;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class ModeChangeRunnable implements Runnable {
    final ModeToggleListener owner;
    final boolean enabled;

    // construcotr
    ModeChangeRunnable(ModeToggleListener owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        Prefs.setBoolean(PrefKey.ENABLE_APPLICATION_ON_MODE_CHANGE, enabled);
        // lastCallMissed is cleared in both branches.
        PhoneCommands.lastCallMissed = false;
        if (enabled) {
            C2dmUtils.removeSignoutHeader();
            PhoneCommands.loginDefault();
        } else {
            C2dmUtils.addRegisterHeaders();
            PhoneCommands.logout();
        }
        EventBus.postLoginStateChanged();
    }
}
