/*
 * Opens the XMPP conversation screen for the contact shown in the details activity, passing that
 * contact's jid as an extra.
 */
package com.oblezo.android.pico.upc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.xmpp.XMPPConversationActivity;

final class OpenConversationClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;

    OpenConversationClickListener(final ContactDetailsActivity contactdetailsactivity) {
        this.activity = contactdetailsactivity;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(this.activity, XMPPConversationActivity.class);
        final Bundle extras = new Bundle();
        // The jid comes from the XMPP contact or, for a social contact, from the social contact
        // record; both go under the same jidExtra key.
        if (!this.activity.isSocialContact()) {
            extras.putString(BasePicoActivity.jidExtra, this.activity.xmppContact.jid);
        }
        else {
            extras.putString(BasePicoActivity.jidExtra, this.activity.socialContact.jid);
        }
        intent.putExtras(extras);
        this.activity.startActivity(intent);
    }
}
