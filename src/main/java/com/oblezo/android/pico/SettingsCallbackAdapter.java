/*
 * On confirm, clears the stored preferences and then resets login state through SettingsActivity.
 * On cancel it does nothing, so everything stays as it was.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefsStore;
import com.oblezo.android.pico.paltel.PaltelCallback;

final class SettingsCallbackAdapter implements PaltelCallback {

    final CmmsLogoutTask2 owner;

    SettingsCallbackAdapter(CmmsLogoutTask2 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        PrefsStore.clear();
        SettingsActivity.resetLoginState();
    }
}
