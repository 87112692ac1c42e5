/*
 * Saves an edited contact. It is written to the native contacts together with the chosen photo
 * bytes, then read back by id. Depending on that read, it is either removed from ContactStore or
 * saved there and sent on to AddressBookSync.
 */
package com.oblezo.android.pico.upc;

import com.oblezo.android.nativecontacts.ContactReader;
import com.oblezo.android.nativecontacts.ContactRecord;
import com.oblezo.android.nativecontacts.ContactWriter;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.android.pico.paltel.AddressBookSync;
import com.oblezo.log.LogUtils;

final class SaveContactRunnable implements Runnable {
    final AddContactActivity activity;
    final ContactRecord contact;

    SaveContactRunnable(final AddContactActivity addcontactactivity, final ContactRecord contact) {
        this.activity = addcontactactivity;
        this.contact = contact;
    }

    @Override
    public final void run() {
        // When a read-only account was chosen, no write of any kind is made.
        if (!this.activity.readOnly) {
            ContactWriter.save(this.contact, this.activity.photoBytes);
            // Reading the record back by id shows whether the write left a stored raw contact.
            final ContactRecord stored = ContactReader.read(this.contact.getId());
            // If nothing is found, or the record has no raw contact id, the store entry under the
            // old id is removed instead of saved.
            if (stored == null || stored.getRawContactId() == null) {
                LogUtils.logDebug("AddContactActivity", "creat new contact ID. old: " + this.contact.getId());
                ContactStore.getInstance().removeContact(this.contact.getId());
            }
            else {
                LogUtils.logDebug("aaa", "editContact photo id " + this.contact.getPhotoId());
                ContactStore.getInstance();
                ContactStore.saveContact(this.contact);
                AddressBookSync.getInstance();
                ContactStore.getInstance();
                // The contact sent to the server is built only after saveContact, so it reflects the
                // saved contact.
                AddressBookSync.CMMSAddAddressBookRecord(ContactStore.buildContact(this.contact));
            }
        }
    }
}
