/*
 * A sync listener that ignores each per-contact event. When the sync finishes, it sends every
 * stored contact that is not deleted, in the added list, with empty modified and deleted lists.
 */
package com.oblezo.android.pico.paltel;

import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.android.pico.contacts.SyncListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends the whole address book (its contacts not deleted) when the sync ends.
 */
final class BulkSyncHandler implements SyncListener {
    final AddressBookSync sync;

    BulkSyncHandler(AddressBookSync sync) {
        this.sync = sync;
    }

    @Override
    public final void onContactAdded(ContactInfo contact) {
    }

    @Override
    public final void onContactModified(ContactInfo contact) {
    }

    @Override
    public final void onContactDeleted(ContactInfo contact) {
    }

    @Override
    public final void onSyncFinished() {
        List entries = new ArrayList();
        // Each listed contact is fetched again by its contactId, so the entry is built from what
        // getContact returns for that id.
        for (Iterator i = ContactStore.getInstance().getContacts(false).iterator(); i.hasNext();) {
            AddressBookSync.addEntry(entries, ContactStore.getInstance().getContact(((ContactInfo) i.next()).contactId));
        }
        // This runs on every finished sync, even when the store holds no contacts.
        AddressBookSync.pushChanges(entries, new ArrayList(), new ArrayList());
    }
}
