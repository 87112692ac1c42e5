package com.oblezo.android.pico.xmpp;

import com.oblezo.android.engine.xmpp.XmppService;

/**
 * Adds the JID to the roster under the nickname and asks to see its presence.
 */
final class AddContactRunnable implements Runnable {
    final AddContactClickListener listener;
    final String jid;
    final String nickname;

    AddContactRunnable(AddContactClickListener listener, String jid, String nickname) {
        this.listener = listener;
        this.jid = jid;
        this.nickname = nickname;
    }

    @Override
    public final void run() {
        XmppService.getInstance().sendRequest(jid, nickname.length() > 0 ? nickname : null);
    }
}
