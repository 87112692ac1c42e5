package com.oblezo.android.engine.xmpp;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.PrefsStore;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The chat service, with the members that the contact sync and the call log call: the JIDs of the
 * local account's domain and its roster.
 */
public final class XmppService {

    private static XmppService instance;
    private final Set<String> roster = new LinkedHashSet<String>();

    private XmppService() {
    }

    public static synchronized XmppService getInstance() {
        if (instance == null) {
            instance = new XmppService();
        }
        return instance;
    }

    /**
     * @return the user part of a JID ("15551234" for "15551234@example.org"), the input when it
     *         has none
     */
    public final String toNumber(String jid) {
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    public final String getDomain() {
        return PrefsStore.readString(PrefKey.XMPP_DOMAIN.name());
    }

    /** The local account's user name. */
    public final String getAccountId() {
        return PrefsStore.readString(PrefKey.XMPP_LOCAL_USERNAME.name());
    }

    /** The JIDs in the local account's roster. */
    public final Set<String> getRoster() {
        return roster;
    }
}
