/*
 * Saves the address-book permission switch and, when it is switched on, shows a notice dialog and
 * starts a background sync thread.
 */
package com.oblezo.android.pico;

import android.widget.CompoundButton;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.ui.DialogHelper;

final class AddressBookToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    // basically constructor
    AddressBookToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Prefs.setBoolean(PrefKey.PALTEL_ALLOW_ADDRESSBOOK, isChecked);
        if (isChecked) {
            DialogHelper.show(activity, activity.getString(ResIds.address_book_enabled_message));
            // Each switch-on starts its own thread, while switching off only stores false and does
            // not stop a sync already running.
            new Thread(new AddressBookSyncRunnable(this)).start();
        }
    }
}
