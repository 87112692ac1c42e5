package com.oblezo.android.pico.contacts;

/**
 * Where a stored row stands against the device address book since the last sync; stored by its
 * name in SYNC_STATUS.
 */
public enum SyncStatus {
    none, added, modified, deleted
}
