package com.oblezo.android.pico.intentservice;

import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.pico.paltel.AddressBookSync;
import com.oblezo.log.LogUtils;

/**
 * Syncs the address book with the CMMS server on its own thread once the connection is back
 * (ConnectivityService); a CmmsException ends the run with a log line.
 */
final class ContactItem implements Runnable {
    final ConnectivityService service;

    ContactItem(ConnectivityService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            AddressBookSync.getInstance().startSync2();
        } catch (CmmsException e) {
            LogUtils.logErrorException("ConnectivityService", "address book sync", e);
        }
    }
}
