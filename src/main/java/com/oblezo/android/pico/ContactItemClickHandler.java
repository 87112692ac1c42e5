/*
 * Turns a tapped contact into the answer that the contact list was opened to give, chosen by the
 * activity's resultType. Id, JID and single-number picks go back to the caller with result code
 * 233 and close the list. A contact with several numbers opens dialog 100 instead, and details
 * mode opens an options dialog and keeps the list open.
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.content.Intent;

import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.pico.adapters.ContactClickListener;
import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.android.pico.dialogs.ContactOptionsDialog;

final class ContactItemClickHandler implements ContactClickListener {
    final ContactListActivity activity;

    ContactItemClickHandler(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContactChosen(int chosenIndex) {
        Intent result = new Intent();
        switch (this.activity.resultType) {
            case CONTACT_ID:
                // XMPP lists hold Contact items, whose id sits in info; the other lists
                // hold ContactInfo directly.
                result.putExtra("contact_id", this.activity.listState == ContactSource.XMPP
                        ? ((Contact) this.activity.adapter.getItems().get(chosenIndex)).info.contactId
                        : ((ContactInfo) this.activity.adapter.getItems().get(chosenIndex)).contactId);
                break;
            case JID:
                // Reads a JID, so this mode works only when the list holds XMPP Contact items.
                result.putExtra(BasePicoActivity.jidExtra, ((Contact) this.activity.adapter.getItems().get(chosenIndex)).jid);
                break;
            case PHONE_NUMBER:
                // The full contact is kept on the activity while the number dialog may be open,
                // and PhoneNumberSelectListener clears it after a pick.
                this.activity.contacts = ContactStore.getInstance().getContact(((ContactInfo) this.activity.adapter.getItems().get(chosenIndex)).contactId);
                if (this.activity.contacts.getPhones().size() > 1) {
                    // Several numbers: let the user pick one in a dialog
                    this.activity.showDialog(100);
                    return;
                } else {
                    // With one phone, the first entry is returned at once; this branch expects at
                    // least one phone entry.
                    result.putExtra("phone_number", ((ContactEntry) this.activity.contacts.getPhones().get(0)).getNumber());
                    break;
                }
            case CONTACT_DETAILS:
                // Only non-XMPP rows are looked up here, so tapping an XMPP row in details mode
                // does nothing.
                if (this.activity.listState != ContactSource.XMPP) {
                    ContactInfo contactInfo = ContactStore.getInstance().getContact(((ContactInfo) this.activity.adapter.getItems().get(chosenIndex)).contactId);
                    new ContactOptionsDialog().show(this.activity, contactInfo);
                }
                return;
        }
        // When the list runs inside a parent activity, the result is set on that parent; otherwise
        // it is set on the list itself.
        Activity parent = this.activity.getParent();
        if (parent == null) {
            parent = this.activity;
        }
        parent.setResult(233, result);
        this.activity.finish();
    }
}
