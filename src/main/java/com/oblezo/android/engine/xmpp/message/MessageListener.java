package com.oblezo.android.engine.xmpp.message;

/**
 * Told when the messages of a conversation change.
 */
public interface MessageListener {

    /**
     * @param scroll whether the list should move to its newest message
     */
    void onMessagesChanged(String jid, boolean scroll);
}
