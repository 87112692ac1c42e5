/*
 * Opens the XMPP conversation screen for a contact entry, deriving the chat address from the
 * entry's phone number.
 */
package com.oblezo.android.pico.upc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.contacts.ContactSyncer;
import com.oblezo.android.pico.xmpp.XMPPConversationActivity;

final class OpenChatClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;
    final ContactEntry contact;

    OpenChatClickListener(final ContactDetailsActivity activity, final ContactEntry contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(this.activity, XMPPConversationActivity.class);
        final Bundle extras = new Bundle();
        // ContactSyncer.toJid turns the number into a jid, which goes under
        // BasePicoActivity.jidExtra, the same key OpenConversationClickListener uses.
        extras.putString(BasePicoActivity.jidExtra, ContactSyncer.toJid(this.contact.getNumber()));
        intent.putExtras(extras);
        // The screen is started from the details activity, so the conversation opens on top of it.
        this.activity.startActivity(intent);
    }
}
