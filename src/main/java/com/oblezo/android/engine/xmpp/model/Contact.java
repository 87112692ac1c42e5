package com.oblezo.android.engine.xmpp.model;

import com.oblezo.android.pico.contacts.ContactInfo;

/**
 * A chat contact: its JID, the name shown for it, and the stored contact it stands for.
 */
public final class Contact {

    public String jid;
    public String displayName;
    /** The JID rebuilt from the formatted number, see ContactSyncer.normalizeJid. */
    public String normalizedJid;
    public boolean visible;
    public final ContactInfo info = new ContactInfo();

    public Contact(String jid, String displayName) {
        this.jid = jid;
        this.displayName = displayName;
    }
}
