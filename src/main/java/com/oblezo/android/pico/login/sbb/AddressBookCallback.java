/*
 * Handles the address-book error dialog: confirming shows progress and asks the shared
 * SbbLoginHandler to check address-book records again, while cancelling does nothing.
 */
package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.paltel.PaltelCallback;

final class AddressBookCallback implements PaltelCallback {
    final SBBLoginActivity activity;

    AddressBookCallback(SBBLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        this.activity.showProgress();
        SbbLoginHandler.getInstance().checkAddressBookRecords();
    }

    @Override
    public final void onCancel() {

    }
}
