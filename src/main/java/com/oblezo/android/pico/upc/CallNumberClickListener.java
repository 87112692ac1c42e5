/*
 * Places a call to the contact on the details screen, choosing the number by contact kind before
 * handing it to FeatureFlags.placeCall.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.pico.FeatureFlags;

final class CallNumberClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;

    CallNumberClickListener(final ContactDetailsActivity contactdetailsactivity) {
        this.activity = contactdetailsactivity;
    }

    @Override
    public final void onClick(final View view) {
        String e;
        if (!this.activity.isSocialContact()) {
            // An XMPP contact's profile number is used first; if it is null or empty, the number
            // is derived from its jid instead.
            e = this.activity.xmppContact.profile.phoneNumber;
            if (e == null || e.equals("")) {
                XmppService.getInstance();
                e = XmppService.toPhoneNumber(this.activity.xmppContact.jid);
            }
        }
        else {
            e = this.activity.socialContact.phoneNumber;
        }
        FeatureFlags.placeCall(this.activity, e, false, true);
    }
}
