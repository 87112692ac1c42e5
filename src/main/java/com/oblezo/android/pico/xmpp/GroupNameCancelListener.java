package com.oblezo.android.pico.xmpp;

import android.view.View;
import android.widget.Button;

/**
 * Closes the group name screen and keeps the old name.
 */
final class GroupNameCancelListener implements View.OnClickListener {
    final XmppGroupNameActivity activity;
    final Button ok;

    GroupNameCancelListener(XmppGroupNameActivity activity, Button ok) {
        this.activity = activity;
        this.ok = ok;
    }

    @Override
    public final void onClick(View v) {
        ok.setEnabled(false);
        activity.finish();
    }
}
