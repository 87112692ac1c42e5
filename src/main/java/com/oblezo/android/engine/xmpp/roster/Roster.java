package com.oblezo.android.engine.xmpp.roster;

import com.oblezo.android.engine.xmpp.connection.XmppConnection;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.engine.xmpp.store.ChatStore;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;

/**
 * The chat's contacts: those of the server's roster and those that ChatStore keeps (the address
 * book's, the group chats), each with its presence, and the listeners told of their changes.
 */
public final class Roster {

    private final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
    private final List<ContactListener> listeners = new CopyOnWriteArrayList<ContactListener>();

    public final void addListener(ContactListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(ContactListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return the contact of the JID (a bare JID), from the roster or ChatStore; null when neither
     *         knows it
     */
    public final synchronized Contact getContact(String jid) {
        if (jid == null) {
            return null;
        }
        Contact contact = contacts.get(jid);
        if (contact == null) {
            contact = ChatStore.getInstance().getContactByJid(jid);
            if (contact != null) {
                contacts.put(jid, contact);
            }
        }
        return contact;
    }

    /** The contacts (Contact) that the roster holds. */
    public final synchronized List getContacts() {
        return new ArrayList<Contact>(contacts.values());
    }

    /**
     * Keeps the contact, in place of the one of its JID.
     */
    public final void put(Contact contact) {
        synchronized (this) {
            contacts.put(contact.jid, contact);
        }
        notifyChanged();
    }

    /**
     * Adds the JID to the server's roster, and keeps it as a contact.
     */
    public final void add(String jid) {
        Contact contact = getContact(jid);
        if (contact == null) {
            put(new Contact(jid, null));
        }
        XMPPTCPConnection connection = XmppConnection.getInstance().getConnection();
        if (connection != null) {
            try {
                org.jivesoftware.smack.roster.Roster.getInstanceFor(connection).createItem(JidCreate.bareFrom(jid),
                        contact == null ? null : contact.displayName, null);
            } catch (Exception e) {
                LogUtils.logWarn("Roster", "adding " + jid + " failed: " + e);
            }
        }
    }

    /**
     * Lets the contact, which asked, see our presence, and asks to see its own.
     */
    public final void acceptRequest(String jid) {
        Contact contact = getContact(jid);
        XMPPTCPConnection connection = XmppConnection.getInstance().getConnection();
        if (connection != null) {
            try {
                connection.sendStanza(connection.getStanzaFactory().buildPresenceStanza()
                        .ofType(Presence.Type.subscribed).to(JidCreate.bareFrom(jid)).build());
                org.jivesoftware.smack.roster.Roster.getInstanceFor(connection).createItemAndRequestSubscription(
                        JidCreate.bareFrom(jid), contact == null ? null : contact.displayName, null);
                if (contact != null) {
                    contact.hasPendingRequest = false;
                }
            } catch (Exception e) {
                LogUtils.logWarn("Roster", "accepting " + jid + " failed: " + e);
            }
        }
        notifyChanged();
    }

    /** Tells the listeners again of the contact, read anew from ChatStore. */
    public final void refreshContact(String jid) {
        Contact stored = ChatStore.getInstance().getContactByJid(jid);
        synchronized (this) {
            Contact contact = contacts.get(jid);
            if (contact != null && stored != null) {
                contact.displayName = stored.displayName;
            }
        }
        notifyChanged();
    }

    public final void setHasNewMessages(String jid, boolean hasNewMessages) {
        Contact contact = getContact(jid);
        if (contact != null && contact.hasNewMessages != hasNewMessages) {
            contact.hasNewMessages = hasNewMessages;
            notifyChanged();
        }
    }

    /**
     * Drops the contact from the server's roster, ChatStore and here.
     */
    public final void removeContact(String jid) {
        XMPPTCPConnection connection = XmppConnection.getInstance().getConnection();
        if (connection != null) {
            try {
                org.jivesoftware.smack.roster.Roster roster = org.jivesoftware.smack.roster.Roster
                        .getInstanceFor(connection);
                org.jivesoftware.smack.roster.RosterEntry entry = roster.getEntry(JidCreate.bareFrom(jid));
                if (entry != null) {
                    roster.removeEntry(entry);
                }
            } catch (Exception e) {
                LogUtils.logWarn("Roster", "removing " + jid + " failed: " + e);
            }
        }
        ChatStore.getInstance().deleteContact(jid);
        synchronized (this) {
            contacts.remove(jid);
        }
        notifyChanged();
    }

    /** Forgets the contacts (not ChatStore's). */
    public final synchronized void clear() {
        contacts.clear();
    }

    public final void notifyChanged() {
        List list = getContacts();
        for (ContactListener listener : listeners) {
            listener.onRosterChanged(list);
        }
    }
}
