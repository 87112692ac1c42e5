/*
 * Resolves the contact's XMPP relationship. A roster contact with a pending request is accepted
 * and the status icon refreshed; otherwise the contact is added and authorized, and the outcome is
 * reported to the activity.
 */
package com.oblezo.android.pico.upc;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.pico.ResIds;

final class StatusCheckRunnable implements Runnable {
    final RefreshCallback parent;

    StatusCheckRunnable(final RefreshCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // A contact not yet in the roster falls through to the add and authorize path.
        if (XmppService.getInstance().getRoster().getContact(this.parent.activity.contactJid) != null
                && XmppService.getInstance().getRoster().getContact(this.parent.activity.contactJid).hasPendingRequest) {
            XmppService.getInstance().getRoster().acceptRequest(this.parent.activity.contactJid);
            // RefreshCallback runs this on a new thread, so the icon refresh is posted to the
            // activity's handler and not run here.
            this.parent.activity.handler.post(new RefreshRunnable2(this));
            return;
        }
        boolean b = XmppService.getInstance().addContact(this.parent.activity.contactJid);
        if (b) {
            // Authorization is tried only after a successful add, so b ends false if either step
            // fails.
            b = XmppService.getInstance().authorizeContact(this.parent.activity.contactJid);
        }
        this.parent.activity.handleXmppResult(b, ResIds.xmppResultMessage);
    }
}
