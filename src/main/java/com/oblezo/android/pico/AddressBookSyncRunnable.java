/*
 * Runs the address-book sync off the UI thread and records whether it finished without a
 * CmmsException. The flag starts false and becomes true only after startSync2 returns. It is then
 * posted through the activity's handler, so EventBus gets it on the main thread.
 */
package com.oblezo.android.pico;

import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.pico.events.EventBus;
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
        boolean synced = false;
        try {
            AddressBookSync.getInstance().startSync2();
            synced = true;
        } catch (CmmsException e) {
            LogUtils.logErrorException("Settings", "CMMSAdderessBookRecords error", e);
        }
        // The sync's result goes to the screens on the UI thread.
        final boolean result = synced;
        // synced is reassigned, so the anonymous Runnable can only capture the final copy made
        // just above.
        owner.activity.handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.postSyncResult(result);
            }
        });
    }
}
