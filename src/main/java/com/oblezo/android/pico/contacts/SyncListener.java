package com.oblezo.android.pico.contacts;

/**
 * Callbacks run on the syncing thread. A deleted contact carries only its id and indexed name.
 */
public interface SyncListener {
    void onContactAdded(Session contact);
    void onContactModified(Session contact);
    void onContactDeleted(Session contact);
    void onSyncFinished();
}
