package com.oblezo.android.pico;

import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.pico.paltel.AddressBookSync;
import com.oblezo.log.LogUtils;

final class AddressBookSyncRunnable implements Runnable {
    final AddressBookToggleListener owner;

    // basically constructor
    AddressBookSyncRunnable(AddressBookToggleListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            AddressBookSync.getInstance().startSync2();
        } catch (CmmsException e) {
            LogUtils.logErrorException("Settings", "CMMSAdderessBookRecords error", e);
        }
    }
}
