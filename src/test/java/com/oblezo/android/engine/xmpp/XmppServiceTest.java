/*
 * Runs the chat engine end to end against a live XMPP server. setUp logs alice in through
 * XmppService and bob in as a raw Smack connection, and tearDown disconnects both. Each test waits
 * on blocking queues that store listeners or Smack stanza listeners fill, and each poll waits at
 * most ten seconds. If nothing arrives in time, poll returns null and the assertion fails. The
 * tests cover chat messages in both directions, a subscription request and its acceptance, and a
 * group room that invites bob.
 */
package com.oblezo.android.engine.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.oblezo.android.engine.xmpp.message.Message2;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.engine.xmpp.store.MucMemberTable;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.model.XmppServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat engine against the prosody server that .ci/start-prosody starts on 127.0.0.1:5222:
 * the app logs in as alice through XmppService, bob is a plain Smack client.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppServiceTest {

    /**
     * Alice's side, the engine under test; each test gets a fresh login, disconnected in tearDown.
     */
    private XmppService service;
    private XMPPTCPConnection bob;

    @Before
    public void setUp() throws Exception {
        // Alice's login is awaited before bob connects.
        service = loginAlice();
        bob = connect("bob");
    }

    /** The app logged in to prosody as alice through XmppService. */
    public static XmppService loginAlice() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        XmppService service = XmppService.getInstance();
        // Logs in against the one local server with alice's account; the loop below waits for the
        // connection to come up.
        service.login(RuntimeEnvironment.getApplication(), Arrays.asList(new XmppServer("127.0.0.1", 5222)),
                "secret", "alice", "localhost", "pico", null, 60, 5, true, new ActiveChat());
        // Waits up to about ten seconds (100 rounds of 100 ms); the loop itself never fails, the
        // connect check after it decides.
        for (int i = 0; i < 100 && !service.isOnline(); i++) {
            Thread.sleep(100);
        }
        assertTrue(service.connect());
        return service;
    }

    /** The user, logged in as a plain Smack client. */
    public static XMPPTCPConnection connect(String user) throws Exception {
        // Security mode is disabled, so the client talks to the local server without TLS.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setUsernameAndPassword(user, "secret")
                .setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        connection.connect().login();
        return connection;
    }

    @After
    public void tearDown() {
        bob.disconnect();
        service.disconnect();
    }

    @Test
    public void messagesGoBothWaysAndAreStored() throws Exception {
        // Collects the jids whose stored messages changed, as the message store reports them.
        final BlockingQueue<String> changed = new ArrayBlockingQueue<String>(10);
        service.getMessageStore().addMessageListener((jid, scroll) -> changed.add(jid));
        final BlockingQueue<Stanza> toBob = new ArrayBlockingQueue<Stanza>(10);
        bob.addAsyncStanzaListener(toBob::add, StanzaTypeFilter.MESSAGE);

        bob.sendStanza(bob.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom("alice@localhost"))
                .ofType(Message.Type.chat).setBody("hello alice").build());
        // The store's listener reports bob's bare jid once his message is stored; a null here
        // means nothing arrived within ten seconds.
        assertEquals("bob@localhost", changed.poll(10, TimeUnit.SECONDS));
        List messages = service.getMessageStore().getMessages("bob@localhost");
        // The newest stored message is the last in the list; the list is untyped, hence the cast.
        Message2 received = (Message2) messages.get(messages.size() - 1);
        assertEquals("hello alice", received.body);
        assertTrue(received.incoming);
        Contact bobContact = service.getRoster().getContact("bob@localhost");
        // An incoming message marks bob's roster contact as having new messages.
        assertTrue(bobContact.hasNewMessages);

        // The last argument is false for this one-to-one chat and true for the room in the group
        // test; the returned id is looked up in the store below.
        long id = service.sendMessage("bob@localhost", "hello bob", false);
        // Bob's stanza listener receives alice's reply, and its sender's bare jid must be alice's.
        Message reply = (Message) toBob.poll(10, TimeUnit.SECONDS);
        assertEquals("hello bob", reply.getBody());
        assertEquals("alice@localhost", reply.getFrom().asBareJid().toString());
        assertEquals("hello bob", service.getMessageStore().getMessage(id).body);
    }

    @Test
    public void aSubscriptionRequestWaitsUntilAccepted() throws Exception {
        final BlockingQueue<Presence.Type> toBob = new ArrayBlockingQueue<Presence.Type>(10);
        // the server keeps rosters between runs: start with none between the two
        service.getRoster().removeContact("bob@localhost");
        // Bob's roster is reloaded first so that getEntry sees the server's copy before his entry
        // for alice is removed.
        Roster bobRoster = Roster.getInstanceFor(bob);
        bobRoster.reloadAndWait();
        if (bobRoster.getEntry(JidCreate.bareFrom("alice@localhost")) != null) {
            bobRoster.removeEntry(bobRoster.getEntry(JidCreate.bareFrom("alice@localhost")));
        }
        // Records the type of each presence that bob receives; the acceptance arrives as
        // subscribed.
        bob.addAsyncStanzaListener(s -> toBob.add(((Presence) s).getType()), StanzaTypeFilter.PRESENCE);
        bobRoster.createItemAndRequestSubscription(JidCreate.bareFrom("alice@localhost"), "Alice",
                null);
        Contact requester = null;
        // Polls for up to about ten seconds until bob appears as a contact with a pending request;
        // getContact may return null before then, which the condition allows.
        for (int i = 0; i < 100 && (requester == null || !requester.hasPendingRequest); i++) {
            Thread.sleep(100);
            requester = service.getRoster().getContact("bob@localhost");
        }
        assertTrue(requester.hasPendingRequest);

        service.getRoster().acceptRequest("bob@localhost");
        Presence.Type answer = null;
        // Bob may receive other presence types before subscribed, so up to ten are read, each poll
        // waiting at most ten seconds.
        for (int i = 0; i < 10 && answer != Presence.Type.subscribed; i++) {
            answer = toBob.poll(10, TimeUnit.SECONDS);
        }
        assertEquals(Presence.Type.subscribed, answer);
        // Checked on the Contact fetched before accepting, so acceptance must clear the flag on
        // that same object.
        assertTrue(!requester.hasPendingRequest);
    }

    @Test
    public void aGroupChatIsCreatedAndItsMembersInvited() throws Exception {
        final BlockingQueue<String> invitations = new ArrayBlockingQueue<String>(10);
        // Records the bare room jid of each invitation that reaches bob.
        MultiUserChatManager.getInstanceFor(bob).addInvitationListener(
                (conn, room, inviter, reason, password, message, invitation) -> invitations.add(room.getRoom().toString()));
        // The nanoTime suffix gives each run a room name it has not used before.
        String roomJid = service.getRoomJid("Team Room " + System.nanoTime());
        List<String> members = Collections.singletonList("bob@localhost");
        // The room is created, then added with a display name and its members. The checks below
        // look at bob's invitation, alice's ownership, the room's roster entry flagged as a group
        // and the stored member list.
        assertTrue(service.createRoom(roomJid, members));
        service.addRoom(roomJid, "Team Room", members);

        assertEquals(roomJid, invitations.poll(10, TimeUnit.SECONDS));
        assertTrue(service.isOwner(roomJid));
        assertTrue(service.getRoster().getContact(roomJid).group);
        assertEquals(members, MucMemberTable.getInstance().getMembers(roomJid));
        // A message sent with the group flag set returns an id that the store can find.
        assertNotNull(service.getMessageStore().getMessage(service.sendMessage(roomJid, "hi all", true)));
    }
}
