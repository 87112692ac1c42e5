package com.oblezo.android.pico.paltel;

/**
 * Retry restarts the address book check. Dismiss does nothing.
 */
final class AddressBookCallback implements RetryCallback {

    final PaltelLoginActivity activity;

    AddressBookCallback(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onDismiss() {

    }

    @Override
    public final void onRetry() {
        activity.showProgress();
        LoginHandler.getInstance().checkAddressBookRecords();
    }
}
