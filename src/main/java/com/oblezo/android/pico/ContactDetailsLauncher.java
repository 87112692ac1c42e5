/*
 * Opens the contact details screen for the tapped row, naming the contact in the way its list
 * source allows. XMPP rows pass their JID, Facebook rows pass their profile id, and native or
 * favorite rows pass their numeric contact id as a string.
 */
package com.oblezo.android.pico;

import android.content.Intent;

import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.pico.adapters.ContactClickListener;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.social.ContactRecord;
import com.oblezo.android.pico.upc.ContactDetailsActivity;
import com.oblezo.log.LogUtils;

final class ContactDetailsLauncher implements ContactClickListener {
    final ContactListActivity activity;

    ContactDetailsLauncher(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContactChosen(int chosenIndex) {
        LogUtils.logDebug("BBB", "starting contact details activity");
        Intent intent = new Intent(this.activity, ContactDetailsActivity.class);
        // The item's type depends on the source, so each branch casts to the matching class before
        // it reads the key.
        switch (this.activity.listState) {
            case XMPP:
                intent.putExtra(BasePicoActivity.jidExtra, ((Contact) this.activity.adapter.getItems().get(chosenIndex)).jid);
                break;
            case FACEBOOK:
                intent.putExtra("CONTACT_SOCIAL_ID", ((ContactRecord) this.activity.adapter.getItems().get(chosenIndex)).profileId);
                break;
            default:
                // NATIVE and FAVORITE land here, and an id of 42 is sent as the string "42".
                intent.putExtra("CONTACT_ID", new StringBuilder(String.valueOf(((ContactInfo) this.activity.adapter.getItems().get(chosenIndex)).contactId)).toString());
                break;
        }
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.addFlags(268435456);
        intent.addFlags(131072);
        this.activity.startActivity(intent);
    }
}
