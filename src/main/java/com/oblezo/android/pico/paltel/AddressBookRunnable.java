/*
 * Body of the plain thread that LoginHandler.checkAddressBookRecords starts: it runs
 * AddressBookSync.startSync2 off the UI thread and silently drops any CmmsException.
 */
package com.oblezo.android.pico.paltel;

import com.ixlator.android.cmms.CmmsException;

final class AddressBookRunnable implements Runnable {

    final LoginHandler handler;

    AddressBookRunnable(LoginHandler loginHandler) {
        handler = loginHandler;
    }

    @Override
    public final void run() {
        try {
            AddressBookSync.getInstance().startSync2();
        } catch (CmmsException e) {

        }
    }
}
