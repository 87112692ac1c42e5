/*
 * Runs the address-book sync on the new thread that SbbLoginHandler.checkAddressBookRecords
 * starts; a CmmsException from startSync2 is caught and ends the run with nothing reported.
 */
package com.oblezo.android.pico.login.sbb;

import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.pico.paltel.AddressBookSync;

final class AddressBookRunnable implements Runnable {
    final SbbLoginHandler handler;

    AddressBookRunnable(SbbLoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            AddressBookSync.getInstance().startSync2();
        } catch (CmmsException ignored) {
        }
    }
}
