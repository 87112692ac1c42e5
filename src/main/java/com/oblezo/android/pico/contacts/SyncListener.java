/*
 * Receives per-contact add, modify and delete results of ContactSyncer.syncContacts, then the
 * end-of-sync call.
 */
package com.oblezo.android.pico.contacts;

public interface SyncListener {
    void onContactAdded(ContactInfo contact);
    void onContactModified(ContactInfo contact);
    void onContactDeleted(ContactInfo contact);
    void onSyncFinished();
}
