/*
 * A sync listener that sorts each reported contact into one of three lists given by its creator,
 * then pushes all three in one call at the end. The lists are held by reference, not copied, so
 * entries build up across events until onSyncFinished.
 */
package com.oblezo.android.pico.paltel;

import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.SyncListener;

import java.util.List;

/**
 * Collects the contacts that the sync found added, modified or deleted and sends them to the
 * server when it ends.
 */
final class IncrementalSyncHandler implements SyncListener {
    final AddressBookSync sync;
    final List modifiedEntries;
    final List deletedEntries;
    final List addedEntries;

    IncrementalSyncHandler(AddressBookSync sync, List modifiedEntries, List deletedEntries, List addedEntries) {
        this.sync = sync;
        this.modifiedEntries = modifiedEntries;
        this.deletedEntries = deletedEntries;
        this.addedEntries = addedEntries;
    }

    @Override
    public final void onContactAdded(ContactInfo contact) {
        // Entries go through addEntry, the same conversion the bulk handler uses.
        AddressBookSync.addEntry(addedEntries, contact);
    }

    @Override
    public final void onContactModified(ContactInfo contact) {
        AddressBookSync.addEntry(modifiedEntries, contact);
    }

    @Override
    public final void onContactDeleted(ContactInfo contact) {
        AddressBookSync.addEntry(deletedEntries, contact);
    }

    @Override
    public final void onSyncFinished() {
        // The server call is skipped when hasPendingChanges finds nothing to send. The lists are
        // passed in added, modified, deleted order, unlike the constructor's modified, deleted,
        // added.
        if (AddressBookSync.hasPendingChanges(addedEntries, modifiedEntries, deletedEntries)) {
            AddressBookSync.pushChanges(addedEntries, modifiedEntries, deletedEntries);
        }
    }
}
