/*
 * Sends an XMPP request for the details activity's contact, using its jid and name, and passes the
 * result with a message resource id to handleXmppResult.
 */
package com.oblezo.android.pico.upc;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.pico.ResIds;

final class PresenceCheckRunnable implements Runnable {
    final ContactDetailsActivity activity;

    PresenceCheckRunnable(final ContactDetailsActivity contactdetailsactivity) {
        this.activity = contactdetailsactivity;
    }

    @Override
    public final void run() {
        this.activity.handleXmppResult(XmppService.getInstance().sendRequest(this.activity.contactJid, this.activity.xmppContact.getName()),
                ResIds.xmppResultMessage);
    }
}
