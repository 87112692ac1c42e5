package com.oblezo.android.pico;

import com.oblezo.android.engine.xmpp.XmppListener;
import com.oblezo.android.engine.xmpp.message.Message2;

/**
 * Refreshes the screen's information bar, whose dialpad button shows whether the chat is on line,
 * when the chat goes on or off line. Messages are left to the chat screens.
 */
final class XmppCallbackListener implements XmppListener {
    private final BasePicoActivity activity;

    XmppCallbackListener(BasePicoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConnectionChanged(boolean online) {
        activity.refreshInfoBar();
    }

    @Override
    public final void onMessageReceived(Message2 message) {
    }
}
