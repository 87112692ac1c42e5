/*
 * Runs the app's chat over XMPP with Smack as a lazily made singleton that keeps the local
 * account, a Roster of contacts and the listener that login hands over. login stores the account
 * and servers in XmppConnection, and connect runs on its own thread: each new connection first
 * goes through prepare, which hooks roster, presence, incoming messages, connection state and
 * group-chat invitations to this object before the login. Incoming and outgoing messages are
 * stored as Message2 in ConversationStore before anyone is told. Content uploaded by
 * ContentManager comes back through a share listener and goes out as a message with an XEP-0066
 * link, which receive parses back into an AttachmentContent.
 */
package com.oblezo.android.engine.xmpp;

import android.content.Context;

import com.oblezo.android.engine.xmpp.connection.XmppConnection;
import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.message.Message2;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.engine.xmpp.roster.Roster;
import com.oblezo.android.engine.xmpp.store.ChatStore;
import com.oblezo.android.engine.xmpp.store.ConversationStore;
import com.oblezo.android.engine.xmpp.store.MucMemberTable;
import com.oblezo.android.pico.contentsharing.ContentManager;
import com.oblezo.android.pico.contentsharing.ContentType;
import com.oblezo.android.pico.contentsharing.ShareListener;
import com.oblezo.android.pico.model.XmppServer;
import com.oblezo.log.LogUtils;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * The chat over XMPP (Smack): logs the account in to its server, keeps the roster's contacts and
 * their presence (Roster), sends and receives messages, content links (XEP-0066) and group chats
 * (XEP-0045), and stores the messages in ConversationStore.
 */
public final class XmppService {

    /**
     * Name and namespace of the XEP-0066 out-of-band element; send writes it with "url" and "desc"
     * children and receive reads the same two back.
     */
    private static final String OOB_ELEMENT = "x";
    private static final String OOB_NAMESPACE = "jabber:x:oob";

    /**
     * Made by getInstance on first use; the constructor's share listener is therefore registered
     * only once per process.
     */
    private static XmppService instance;

    public String clientName;
    public String clientVersion;
    public String clientNode;
    /**
     * login falls back to this resource when its own resource argument is null or empty.
     */
    public String clientResource;

    private final Roster roster = new Roster();
    private String user;
    private String domain;
    /**
     * Set by login; while false, loadRoster ignores the server roster, so contacts come only from
     * ChatStore, incoming chats and invitations.
     */
    private boolean useRoster = true;
    private XmppListener listener;
    /**
     * The last connection that connect reported, used to tell the listener "online" once for each
     * new connection rather than on every call.
     */
    private XMPPTCPConnection prepared;

    private XmppService() {
        // Content that ContentManager uploaded goes to its conversation as a link.
        ContentManager.addShareListener(new ShareListener() {
            @Override
            public void onShareProgress(long messageId, long sent, long total) {
            }

            // Called when ContentManager's upload for a stored message ends; a null url is
            // ignored, so that message is never sent.
            @Override
            public void onShareDone(long messageId, String url) {
                if (url != null) {
                    sendContentLink(messageId, url);
                }
            }
        });
    }

    /**
     * Synchronized so two threads cannot each build an instance and register the share listener
     * twice.
     */
    public static synchronized XmppService getInstance() {
        if (instance == null) {
            instance = new XmppService();
        }
        return instance;
    }

    /**
     * @return the user part of a JID ("15551234" for "15551234@example.org/res"), the input when it
     *         has none
     */
    public static String toPhoneNumber(String jid) {
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    /**
     * @param participant a group chat's member: a JID, its user part, or the room's JID with the
     *            member's nick as resource
     * @return the member's bare JID in the local account's domain
     */
    public static String toJid(String participant) {
        if (participant == null) {
            return null;
        }
        int slash = participant.indexOf('/');
        String bare = slash < 0 ? participant : participant.substring(0, slash);
        String name = slash < 0 || bare.endsWith("@" + getInstance().getDomain()) ? bare
                : participant.substring(slash + 1);
        return name.indexOf('@') < 0 ? name + "@" + getInstance().getDomain() : name;
    }

    /**
     * Sets the local account; the chat tables keep its JID.
     */
    public final void setAccount(String user, String domain) {
        this.user = user;
        this.domain = domain;
        // The tables read userId as the owner of the rows they store, so this must run before any
        // message is stored for the account.
        BaseTable.userId = getUserJid();
    }

    public final String getDomain() {
        return domain;
    }

    /** The local account's user name. */
    public final String getAccountId() {
        return user;
    }

    public final String getUserJid() {
        return user + "@" + domain;
    }

    public final Roster getRoster() {
        return roster;
    }

    public final ConversationStore getMessageStore() {
        return ConversationStore.getInstance();
    }

    /** The contact's name, else the user part of its JID. */
    public final String getDisplayName(String jid) {
        Contact contact = roster.getContact(jid);
        return contact != null && contact.displayName != null ? contact.displayName : toPhoneNumber(jid);
    }

    /**
     * Keeps the account and its servers and starts the connection.
     *
     * @param serviceName the XMPP service to log in to, the domain when empty
     * @param keepAlive seconds between pings
     * @param reconnectDelay seconds before a dropped connection is made again
     * @param useRoster whether the server's roster gives contacts (else only ChatStore's do)
     * @param listener told of the connection and the messages that arrive
     */
    public final void login(Context context, List<XmppServer> servers, String password, String user, String domain,
            String resource, String serviceName, int keepAlive, int reconnectDelay, boolean useRoster,
            XmppListener listener) {
        // The account is set before configuring the connection so that getUserJid and the tables
        // are ready by the time messages arrive.
        setAccount(user, domain);
        this.useRoster = useRoster;
        this.listener = listener;
        // An empty or null serviceName means the XMPP domain is the account's domain; an empty or
        // null resource means clientResource.
        XmppConnection.getInstance().configure(servers, user, password,
                serviceName == null || serviceName.length() == 0 ? domain : serviceName,
                resource == null || resource.length() == 0 ? clientResource : resource, keepAlive, reconnectDelay);
        start(context);
    }

    /**
     * Connects, on a thread of its own, unless on line.
     */
    public final void start(Context context) {
        // Each call starts a new thread; because connect is synchronized, concurrent calls run one
        // after another and the later ones find the connection already logged in.
        new Thread("XmppConnect") {
            @Override
            public void run() {
                connect();
            }
        }.start();
    }

    /**
     * Connects and logs in, and follows the new connection's roster, presence and messages.
     *
     * @return whether on line
     */
    public final synchronized boolean connect() {
        // XmppConnection returns its current authenticated connection unchanged, or builds one and
        // passes it to prepare before logging in; null means no server took the login.
        XMPPTCPConnection connection = XmppConnection.getInstance().connect(this::prepare);
        if (connection == null) {
            return false;
        }
        // Only a connection not seen before is reported, so repeated calls on a live connection do
        // not tell the listener again; the authenticated callback added in prepare may also report
        // the same login.
        if (connection != prepared) {
            prepared = connection;
            connectionChanged(true);
        }
        return true;
    }

    public final boolean isOnline() {
        return XmppConnection.getInstance().isConnected();
    }

    /** Goes off line. */
    public final void disconnect() {
        // close also forgets the connection, so the next connect builds and prepares a new one.
        XmppConnection.getInstance().close();
        connectionChanged(false);
    }

    private void connectionChanged(boolean online) {
        if (listener != null) {
            listener.onConnectionChanged(online);
        }
    }

    private void prepare(XMPPTCPConnection connection) {
        final org.jivesoftware.smack.roster.Roster smackRoster = org.jivesoftware.smack.roster.Roster
                .getInstanceFor(connection);
        // Manual mode leaves incoming subscription requests to the subscribe listener below
        // instead of accepting or rejecting them automatically.
        smackRoster.setSubscriptionMode(org.jivesoftware.smack.roster.Roster.SubscriptionMode.manual);
        // Marks the sender's contact, creating it if unknown, as having a pending request;
        // returning null gives no answer here.
        smackRoster.addSubscribeListener((from, presence) -> {
            Contact contact = contactFor(from.asBareJid().toString());
            contact.hasPendingRequest = true;
            roster.notifyChanged();
            // answered by Roster.acceptRequest
            return null;
        });
        // Additions and updates reload the whole roster from Smack; presence changes update only
        // the one contact.
        smackRoster.addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(java.util.Collection<Jid> addresses) {
                loadRoster(smackRoster);
            }

            @Override
            public void entriesUpdated(java.util.Collection<Jid> addresses) {
                loadRoster(smackRoster);
            }

            @Override
            public void entriesDeleted(java.util.Collection<Jid> addresses) {
            }

            @Override
            public void presenceChanged(Presence presence) {
                updatePresence(presence);
            }
        });
        // Loads the entries already present, since the listener above only sees later changes.
        loadRoster(smackRoster);
        // Every message stanza goes to receive on Smack's asynchronous listener thread, not the
        // thread that connected.
        connection.addAsyncStanzaListener(this::receive, StanzaTypeFilter.MESSAGE);
        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void authenticated(XMPPConnection c, boolean resumed) {
                connectionChanged(true);
            }

            @Override
            public void connectionClosed() {
                connectionChanged(false);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                connectionChanged(false);
            }
        });
        // An invitation is accepted at once, joining with the account's user name as nick; a room
        // not yet known is kept as a contact with the inviter as its only recorded member.
        MultiUserChatManager.getInstanceFor(connection).addInvitationListener(
                (conn, room, inviter, reason, password, message, invitation) -> {
                    try {
                        room.join(Resourcepart.from(user));
                        String roomJid = room.getRoom().toString();
                        if (roster.getContact(roomJid) == null) {
                            addRoom(roomJid, room.getRoom().getLocalpart().toString(),
                                    java.util.Collections.singletonList(inviter.asBareJid().toString()));
                        }
                    } catch (Exception e) {
                        // A failed join leaves the roster unchanged; the invitation is only
                        // logged.
                        LogUtils.logWarn("XmppService", "joining " + room.getRoom() + " failed: " + e);
                    }
                });
    }

    /**
     * Gets the roster contact for the JID, creating an unnamed one and adding it to the roster
     * when absent.
     */
    private Contact contactFor(String jid) {
        Contact contact = roster.getContact(jid);
        if (contact == null) {
            contact = new Contact(jid, null);
            roster.put(contact);
        }
        return contact;
    }

    private void loadRoster(org.jivesoftware.smack.roster.Roster smackRoster) {
        if (!useRoster) {
            return;
        }
        // Each entry is merged into a contact: the subscription type always changes, but the name
        // only when the entry has one, so a name kept elsewhere survives an unnamed entry.
        for (RosterEntry entry : smackRoster.getEntries()) {
            Contact contact = contactFor(entry.getJid().toString());
            contact.subscription = entry.getType();
            if (entry.getName() != null) {
                contact.displayName = entry.getName();
            }
        }
        roster.notifyChanged();
    }

    private void updatePresence(Presence presence) {
        // Presence is kept per bare JID, so a later presence from another resource of the same
        // account overwrites the earlier one.
        String jid = presence.getFrom().asBareJid().toString();
        Contact contact = contactFor(jid);
        long now = System.currentTimeMillis();
        contact.presence.resource = presence.getFrom().getResourceOrNull() == null ? null
                : presence.getFrom().getResourceOrNull().toString();
        contact.presence.status = presence.getStatus();
        // An available presence stores its mode's name (such as "available" or "away"); any other
        // stores the presence type's name, such as "unavailable".
        contact.presence.showType = presence.isAvailable() ? presence.getMode().name() : presence.getType().name();
        contact.presence.priority = presence.getPriority();
        contact.presence.time = now;
        // An unavailable presence clears the resource and records the same timestamp as last-seen
        // time in ChatStore.
        if (!presence.isAvailable()) {
            contact.presence.resource = null;
            ChatStore.getInstance().setLastSeen(jid, now);
        }
        roster.notifyChanged();
    }

    /**
     * Stores a message that arrived, and tells the listeners.
     */
    private void receive(Stanza stanza) {
        Message message = (Message) stanza;
        ExtensionElement oob = message.getExtension(OOB_ELEMENT, OOB_NAMESPACE);
        // Error messages are dropped, as are messages with neither body nor OOB element, such as
        // chat-state notifications.
        if (message.getType() == Message.Type.error || (message.getBody() == null && oob == null)) {
            return;
        }
        boolean group = message.getType() == Message.Type.groupchat;
        Jid from = message.getFrom();
        String jid = from.asBareJid().toString();
        Message2 received = new Message2();
        if (group) {
            // In a group chat the sender's resource is the member's nick in the room; the bare JID
            // is the room's and names the conversation.
            received.participant = from.getResourceOrEmpty().toString();
            // Rooms are joined with the account's user name as nick, so a nick equal to user means
            // the room is echoing our own message.
            if (received.participant.equals(user)) {
                // our own message, as the room sends it to each member
                return;
            }
        }
        received.jid = jid;
        received.sender = group ? from.toString() : jid;
        received.body = message.getBody() == null ? "" : message.getBody();
        received.timestamp = System.currentTimeMillis();
        received.groupMessage = group;
        received.incoming = true;
        // A message to the conversation shown on screen counts as read; ActiveChat posts a
        // notification for the unread rest.
        received.read = jid.equals(ActiveChat.jid);
        if (oob instanceof StandardExtensionElement) {
            StandardExtensionElement x = (StandardExtensionElement) oob;
            String url = x.getFirstElement("url") == null ? null : x.getFirstElement("url").getText();
            String desc = x.getFirstElement("desc") == null ? null : x.getFirstElement("desc").getText();
            // The desc element holds the ContentType name that send writes; valueOfOrDefault maps
            // it, including a missing one, to a type.
            received.setContent(new AttachmentContent(ContentType.valueOfOrDefault(desc), url));
            // sendContentLink sends the URL itself as body when the message had no text, so such a
            // body is cleared to show only the content.
            if (received.body.equals(url)) {
                received.body = "";
            }
        }
        // A one-to-one message from an unknown JID creates an unnamed contact in ChatStore and in
        // the roster; unknown rooms are not created here.
        if (!group && roster.getContact(jid) == null) {
            Contact contact = new Contact(jid, null);
            ChatStore.getInstance().insertContact(contact);
            roster.put(contact);
        }
        // Stored before notifying, so the conversation and listener both find the new message in
        // the store.
        getMessageStore().addMessage(received);
        if (!received.read) {
            roster.setHasNewMessages(jid, true);
        }
        getMessageStore().notifyConversationChanged(jid, true);
        if (listener != null) {
            listener.onMessageReceived(received);
        }
    }

    /**
     * Stores a message of ours to the JID (a room's when group is set) and sends it when on line.
     *
     * @return the message's id
     */
    public final long sendMessage(String jid, String body, boolean group) {
        // Our own messages are stored as read and not incoming; the store assigns the id returned
        // to the caller.
        Message2 message = new Message2();
        message.jid = jid;
        message.sender = getUserJid();
        message.body = body;
        message.timestamp = System.currentTimeMillis();
        message.groupMessage = group;
        message.read = true;
        long id = getMessageStore().addMessage(message);
        // The result of send is not checked: when off line or if sending fails, the message stays
        // stored but never leaves the device.
        send(jid, group, body, null, null);
        getMessageStore().notifyConversationChanged(jid, true);
        return id;
    }

    /**
     * Sends the message whose content the content server now holds, with the content's address.
     */
    final void sendContentLink(long messageId, String url) {
        // The URL is stored first so getMessage below returns the content with its address.
        getMessageStore().setContentUrl(messageId, url);
        Message2 message = getMessageStore().getMessage(messageId);
        if (message != null) {
            // A message with no text sends its URL as body; receive clears such a body again.
            String body = message.body == null || message.body.length() == 0 ? url : message.body;
            send(message.jid, message.groupMessage, body, url, message.getContent().getType());
            getMessageStore().notifyConversationChanged(message.jid, false);
        }
    }

    /**
     * Builds a chat or groupchat stanza to the bare JID and adds the OOB element when url is set;
     * it returns false without a connection or when building or sending throws.
     */
    private boolean send(String jid, boolean group, String body, String url, ContentType type) {
        XMPPTCPConnection connection = XmppConnection.getInstance().getConnection();
        if (connection == null) {
            return false;
        }
        try {
            org.jivesoftware.smack.packet.MessageBuilder message = connection.getStanzaFactory().buildMessageStanza()
                    .to(JidCreate.entityBareFrom(jid)).ofType(group ? Message.Type.groupchat : Message.Type.chat)
                    .setBody(body);
            if (url != null) {
                message.addExtension(StandardExtensionElement.builder(OOB_ELEMENT, OOB_NAMESPACE)
                        .addElement("url", url).addElement("desc", type.name()).build());
            }
            connection.sendStanza(message.build());
            return true;
        } catch (Exception e) {
            LogUtils.logWarn("XmppService", "sending to " + jid + " failed: " + e);
            return false;
        }
    }

    /**
     * Tells the JID whether we are writing to it (XEP-0085).
     */
    public final void sendChatState(String jid, boolean group, boolean composing) {
        XMPPTCPConnection connection = XmppConnection.getInstance().getConnection();
        if (connection != null) {
            try {
                // Sends a body-less message carrying only the state; receive on the other side
                // drops such stanzas because they have neither body nor OOB.
                connection.sendStanza(connection.getStanzaFactory().buildMessageStanza()
                        .to(JidCreate.entityBareFrom(jid)).ofType(group ? Message.Type.groupchat : Message.Type.chat)
                        .addExtension(new ChatStateExtension(composing ? ChatState.composing : ChatState.paused))
                        .build());
            } catch (Exception e) {
                LogUtils.logWarn("XmppService", "chat state to " + jid + " failed: " + e);
            }
        }
    }

    /**
     * Adds the JID to the roster and asks to see its presence.
     *
     * @return whether the request went out
     */
    public final boolean sendRequest(String jid, String name) {
        XMPPTCPConnection connection = XmppConnection.getInstance().getConnection();
        if (connection == null) {
            return false;
        }
        try {
            // Creates the roster item with the given name and no groups, and asks the JID for a
            // presence subscription.
            org.jivesoftware.smack.roster.Roster.getInstanceFor(connection)
                    .createItemAndRequestSubscription(JidCreate.bareFrom(jid), name, null);
            return true;
        } catch (Exception e) {
            LogUtils.logWarn("XmppService", "request to " + jid + " failed: " + e);
            return false;
        }
    }

    public final boolean addContact(String jid) {
        Contact contact = roster.getContact(jid);
        // The name already known for the contact, if any, is used as the roster name.
        return sendRequest(jid, contact == null ? null : contact.displayName);
    }

    /**
     * Lets the JID see our presence.
     */
    public final boolean authorizeContact(String jid) {
        XMPPTCPConnection connection = XmppConnection.getInstance().getConnection();
        if (connection == null) {
            return false;
        }
        try {
            // A "subscribed" presence grants the JID our presence, answering a pending request
            // marked by prepare.
            connection.sendStanza(connection.getStanzaFactory().buildPresenceStanza()
                    .ofType(Presence.Type.subscribed).to(JidCreate.bareFrom(jid)).build());
            return true;
        } catch (Exception e) {
            LogUtils.logWarn("XmppService", "authorizing " + jid + " failed: " + e);
            return false;
        }
    }

    /** Reads the server's roster again and tells the listeners. */
    public final void refresh() {
        XMPPTCPConnection connection = XmppConnection.getInstance().getConnection();
        if (connection != null) {
            loadRoster(org.jivesoftware.smack.roster.Roster.getInstanceFor(connection));
        } else {
            // Without a connection the current contacts are re-announced unchanged.
            roster.notifyChanged();
        }
    }

    /**
     * Fills the contact's profile from its vCard.
     */
    public final void loadProfile(Contact contact) {
        XMPPTCPConnection connection = XmppConnection.getInstance().getConnection();
        // Group chats have no vCard to load and are skipped; off line nothing changes.
        if (connection != null && !contact.group) {
            try {
                VCard card = VCardManager.getInstanceFor(connection).loadVCard(JidCreate.entityBareFrom(contact.jid));
                contact.profile.name = card.getNickName();
                // Prefers the home CELL number and falls back to the work VOICE number.
                contact.profile.phoneNumber = card.getPhoneHome("CELL") != null ? card.getPhoneHome("CELL")
                        : card.getPhoneWork("VOICE");
            } catch (Exception e) {
                LogUtils.logWarn("XmppService", "no vCard of " + contact.jid + ": " + e);
            }
        }
    }

    /** The JID of a group chat of the name. */
    public final String getRoomJid(String name) {
        return name.trim().toLowerCase().replaceAll("[^a-z0-9._-]", "_") + "@conference." + domain;
    }

    private MultiUserChat getRoom(XMPPTCPConnection connection, String roomJid) throws Exception {
        return MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(roomJid));
    }

    /**
     * Makes the group chat on the server, joins it and invites the members (JIDs).
     *
     * @return whether the server made it
     */
    public final boolean createRoom(String roomJid, List members) {
        XMPPTCPConnection connection = XmppConnection.getInstance().getConnection();
        if (connection == null) {
            return false;
        }
        try {
            MultiUserChat room = getRoom(connection, roomJid);
            // Creates the room with the account's user name as nick and accepts the default
            // configuration; a failure here or in an invitation returns false.
            room.create(Resourcepart.from(user)).makeInstant();
            invite(room, members);
            return true;
        } catch (Exception e) {
            LogUtils.logWarn("XmppService", "creating " + roomJid + " failed: " + e);
            return false;
        }
    }

    /**
     * members holds JID strings; each gets an invitation with an empty reason.
     */
    private static void invite(MultiUserChat room, List members) throws Exception {
        Iterator i = members.iterator();
        while (i.hasNext()) {
            room.invite(JidCreate.entityBareFrom((String) i.next()), "");
        }
    }

    /**
     * Keeps the group chat as a contact, with its members (JIDs).
     */
    public final void addRoom(String roomJid, String name, List members) {
        // The room is stored as a group contact and its members in MucMemberTable before it
        // appears in the roster.
        Contact room = new Contact(roomJid, name);
        room.group = true;
        ChatStore.getInstance().insertContact(room);
        Iterator i = members.iterator();
        while (i.hasNext()) {
            MucMemberTable.getInstance().addMember((String) i.next(), roomJid);
        }
        roster.put(room);
    }

    /**
     * Sets the group chat's members (JIDs), inviting the new ones.
     *
     * @return false when the invitations could not go out
     */
    public final boolean setGroupMembers(String roomJid, List members) {
        // Example: stored members [a, b] and new list [b, c] give added [c]; only c is invited,
        // and the table then holds [b, c].
        List old = MucMemberTable.getInstance().getMembers(roomJid);
        java.util.List<String> added = new java.util.ArrayList<String>();
        Iterator i = members.iterator();
        while (i.hasNext()) {
            String member = (String) i.next();
            if (!old.contains(member)) {
                added.add(member);
            }
        }
        // Without a connection or when an invitation fails, the stored member list is left as it
        // was.
        XMPPTCPConnection connection = XmppConnection.getInstance().getConnection();
        if (connection == null) {
            return false;
        }
        try {
            invite(getRoom(connection, roomJid), added);
        } catch (Exception e) {
            LogUtils.logWarn("XmppService", "inviting to " + roomJid + " failed: " + e);
            return false;
        }
        // The table is replaced as a whole with the new list, so removed members are dropped only
        // locally.
        MucMemberTable.getInstance().removeMembers(roomJid);
        i = members.iterator();
        while (i.hasNext()) {
            MucMemberTable.getInstance().addMember((String) i.next(), roomJid);
        }
        roster.notifyChanged();
        return true;
    }

    /**
     * @return whether the local account owns the group chat
     */
    public final boolean isOwner(String roomJid) {
        XMPPTCPConnection connection = XmppConnection.getInstance().getConnection();
        if (connection == null) {
            return false;
        }
        try {
            // Owners are compared by bare JID with the local account's JID; any failure to read
            // the owner list is logged and answers false.
            for (Affiliate owner : getRoom(connection, roomJid).getOwners()) {
                if (owner.getJid().asBareJid().toString().equals(getUserJid())) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.logWarn("XmppService", "owners of " + roomJid + ": " + e);
        }
        return false;
    }
}
