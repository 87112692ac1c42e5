package com.oblezo.android.engine.xmpp;

import com.oblezo.android.engine.xmpp.message.Message2;
import com.oblezo.android.notifications.NotificationUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat's events for the screens: the login hands one to XmppService, which passes each event
 * to every listener that the screens registered. jid names the conversation on screen, whose
 * messages arrive read; a message to another conversation posts the chat notification.
 */
public final class ActiveChat implements XmppListener {

    public static String jid;

    private static final List<XmppListener> listeners = new CopyOnWriteArrayList<XmppListener>();

    public static void addListener(XmppListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(XmppListener listener) {
        listeners.remove(listener);
    }

    @Override
    public final void onConnectionChanged(boolean online) {
        for (XmppListener listener : listeners) {
            listener.onConnectionChanged(online);
        }
    }

    @Override
    public final void onMessageReceived(Message2 message) {
        for (XmppListener listener : listeners) {
            listener.onMessageReceived(message);
        }
        // as a pushed chat message is (CmpnsMessageHandler), unless its conversation is on screen
        if (!message.read) {
            NotificationUtils.showChatNotification(message.jid, message.body);
        }
    }
}
