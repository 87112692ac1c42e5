package com.oblezo.android.pico.sync;

import com.oblezo.android.pico.events.EventBusListener;

/**
 * Told when a sync of the address book with the server has ended.
 */
public interface SyncCallback extends EventBusListener {
    void onSyncResult(boolean result);
}
