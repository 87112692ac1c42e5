/*
 * Posts a list refresh to the activity's handler whenever the roster changes, and ignores the list
 * it is given.
 */
package com.oblezo.android.pico;

import com.oblezo.android.engine.xmpp.roster.ContactListener;

import java.util.List;

final class XmppContactsListener implements ContactListener {
    final ContactListActivity activity;

    XmppContactsListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRosterChanged(List list) {
        this.activity.handler.post(new XmppContactsRefreshRunnable(this));
    }
}
