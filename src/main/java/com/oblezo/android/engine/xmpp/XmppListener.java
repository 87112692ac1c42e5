package com.oblezo.android.engine.xmpp;

import com.oblezo.android.engine.xmpp.message.Message2;

/**
 * Told when the chat goes on or off line and when a message arrives.
 */
public interface XmppListener {

    void onConnectionChanged(boolean online);

    void onMessageReceived(Message2 message);
}
