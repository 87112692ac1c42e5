/*
 * Confirm handler for a PaltelCallback dialog: it shows the activity's progress state, then starts
 * LoginHandler's address-book check; cancelling changes nothing.
 */
package com.oblezo.android.pico.paltel;

final class AddressBookCallback implements PaltelCallback {

    final PaltelLoginActivity activity;

    AddressBookCallback(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onCancel() {

    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        LoginHandler.getInstance().checkAddressBookRecords();
    }
}
