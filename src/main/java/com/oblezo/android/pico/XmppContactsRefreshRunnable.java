/*
 * Reloads the contact list after a roster change, but only while XMPP is still the source shown;
 * other tabs are left alone.
 */
package com.oblezo.android.pico;

final class XmppContactsRefreshRunnable implements Runnable {
    final XmppContactsListener listener;

    XmppContactsRefreshRunnable(XmppContactsListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (this.listener.activity.listState == ContactSource.XMPP) {
            ContactListActivity.showSource(this.listener.activity, this.listener.activity.listState);
        }
    }
}
