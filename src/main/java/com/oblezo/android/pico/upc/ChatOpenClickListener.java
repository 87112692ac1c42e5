package com.oblezo.android.pico.upc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.contacts.ContactSyncer;
import com.oblezo.android.pico.xmpp.XMPPConversationActivity;

/**
 * Opens the chat for this Activity's contact.
 * 
 */
final class ChatOpenClickListener implements View.OnClickListener {
    final CallInfoUpcActivity activity;
    /**
     * Holds the constructor's numeric flag: true builds the JID from phoneNumber, false uses
     * contactInfo's JID.
     */
    final boolean byJid;

    /**
     * The only constructor. Initialises the corresponding fields.
     * 
     * @param caller
     *            The activity whose contact is chatted with.
     * @param numeric
     *            {@code true} if the JID is to be built from the
     *            {@link CallInfoUpcActivity#phoneNumber phone number};
     *            {@code false} if the contact's JID is used.
     */
    ChatOpenClickListener(CallInfoUpcActivity caller, boolean numeric) {
        super();

        this.activity = caller;
        this.byJid = numeric;

        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {

        String JID = null;
        // Open the conversation screen.
        Intent intent = new Intent(this.activity, XMPPConversationActivity.class);

        Bundle bundle = new Bundle();

        // The JID is built from the phone number at click time. Otherwise contactInfo is read at
        // click time and must be non-null then.
        if(byJid == true) {
            JID = ContactSyncer.toJid(this.activity.phoneNumber);
            bundle.putString(BasePicoActivity.jidExtra, JID);
        } else {
            bundle.putString(BasePicoActivity.jidExtra,
                    this.activity.contactInfo.jid);
        }
        
        intent.putExtras(bundle);

        this.activity.startActivity(intent);

        return;
    }
}
