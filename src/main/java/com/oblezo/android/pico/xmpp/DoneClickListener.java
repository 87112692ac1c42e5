package com.oblezo.android.pico.xmpp;

import android.view.View;

/**
 * Done: the chosen members go back, or make the group chat.
 */
final class DoneClickListener implements View.OnClickListener {
    final XmppSearchContactsListActivity activity;

    DoneClickListener(XmppSearchContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        XmppSearchContactsListActivity.access$1700(activity);
    }
}
