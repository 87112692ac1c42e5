/*
 * Shares the phone number of the contact on the details screen through FeatureFlags.shareNumber,
 * choosing the number the same way CallNumberClickListener does.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.pico.FeatureFlags;

final class ShareNumberClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;

    ShareNumberClickListener(final ContactDetailsActivity contactdetailsactivity) {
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
        FeatureFlags.shareNumber(this.activity, e);
    }
}
