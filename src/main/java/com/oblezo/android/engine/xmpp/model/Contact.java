package com.oblezo.android.engine.xmpp.model;

import com.oblezo.android.pico.contacts.ContactInfo;

import org.jivesoftware.smack.roster.packet.RosterPacket;

/**
 * A chat contact, or a group chat (a room): its JID, the name shown for it, the stored contact it
 * stands for, its newest presence and the subscription between us.
 */
public final class Contact {

    public String jid;
    public String displayName;
    /** The JID rebuilt from the formatted number, see ContactSyncer.normalizeJid. */
    public String normalizedJid;
    public boolean visible;
    public final ContactInfo info = new ContactInfo();
    public boolean group;
    public boolean blocked;
    /** It asked to see our presence, and we have not answered. */
    public boolean hasPendingRequest;
    public boolean hasNewMessages;
    public RosterPacket.ItemType subscription = RosterPacket.ItemType.none;
    public PresenceInfo presence;
    public final Profile profile = new Profile();

    public Contact(String jid, String displayName) {
        this.jid = jid;
        this.displayName = displayName;
        presence = new PresenceInfo(jid);
    }

    public final String getName() {
        return displayName;
    }

    /** The name, or the JID when it has none. */
    public final String getDisplayName() {
        return displayName != null && displayName.length() > 0 ? displayName : jid;
    }
}
