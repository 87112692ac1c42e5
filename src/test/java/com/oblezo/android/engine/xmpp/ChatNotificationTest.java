package com.oblezo.android.engine.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * A chat message from another user posts the chat notification unless its conversation is on screen. The chat
 * logs in as the start logs it in (BasePicoStart.loginXmpp, with the login's XMPP settings) to prosody as alice;
 * bob, a plain Smack client, writes to her.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationTest {

    @Test
    public void aMessageOutsideTheConversationOnScreenIsNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Set<Integer> chat = Set.of(ResIds.xmpp_enabled, ResIds.xmpp_chat_enabled, StringIds.chatNotificationEnabled);
        VariantFlags.install(app, chat::contains);
        // the message sound that a chat notification plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        XmppService service = loginAlice();
        XMPPTCPConnection bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("bob", "secret").setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        bob.connect().login();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        try {
            send(bob, "hello alice");
            for (int i = 0; i < 100 && notifications.getNotification(176) == null; i++) {
                Thread.sleep(100);
            }
            assertEquals("hello alice", String.valueOf(notifications.getNotification(176).extras.getCharSequence(Notification.EXTRA_TEXT)));
            // the notification names the sender from the chat's own account, which stays alice's
            assertEquals("alice@localhost", service.getUserJid());

            // with bob's conversation on screen his message arrives read, and posts none
            app.getSystemService(NotificationManager.class).cancelAll();
            BlockingQueue<String> stored = new ArrayBlockingQueue<String>(10);
            service.getMessageStore().addMessageListener((jid, scroll) -> stored.add(jid));
            ActiveChat.jid = "bob@localhost";
            send(bob, "seen");
            assertEquals("bob@localhost", stored.poll(10, TimeUnit.SECONDS));
            Thread.sleep(1000);
            assertNull(notifications.getNotification(176));
        } finally {
            ActiveChat.jid = null;
            bob.disconnect();
            service.disconnect();
        }
    }

    @Test
    public void theAppsShutdownTakesTheChatOffLine() throws Exception {
        VariantFlags.install(RuntimeEnvironment.getApplication(), Set.of(ResIds.xmpp_enabled)::contains);
        XmppService service = loginAlice();
        assertTrue(service.isOnline());
        // the deactivated service's shutdown, which leaves the process running
        BasePicoStart.unregisterPush();
        Thread.sleep(1000);
        assertFalse(service.isOnline());
    }

    /** Logs the chat in as the start does, with the login's XMPP settings for alice, and waits until on line. */
    private static XmppService loginAlice() throws Exception {
        LoginManager.setLoginResult(new BCombinedLoginResultWrapper(new JSONObject().put("attributes", new JSONObject()
                .put("com.oblezo.xmpp.user", "alice").put("com.oblezo.xmpp.domain", "localhost")
                .put("com.oblezo.xmpp.password", "secret").put("com.oblezo.xmpp.host", "127.0.0.1")
                .put("com.oblezo.xmpp.port", "5222"))));
        BasePicoStart.loginXmpp();
        XmppService service = XmppService.getInstance();
        for (int i = 0; i < 100 && !service.isOnline(); i++) {
            Thread.sleep(100);
        }
        return service;
    }

    private static void send(XMPPTCPConnection from, String body) throws Exception {
        from.sendStanza(from.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom("alice@localhost"))
                .ofType(Message.Type.chat).setBody(body).build());
    }
}
