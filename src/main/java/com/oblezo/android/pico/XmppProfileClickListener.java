/*
 * Click handler that opens the XMPP profile activity from the stored base activity, passing no
 * extras.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

import com.oblezo.android.pico.xmpp.XMPPProfileActivity;

final class XmppProfileClickListener implements View.OnClickListener {
    private final BasePicoActivity activity;

    XmppProfileClickListener(BasePicoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View paramAnonymousView) {
        // The stored activity serves both as the intent's context and as the activity that starts
        // it.
        activity.startActivity(new Intent(activity, XMPPProfileActivity.class));
    }
}
