package com.oblezo.android.pico.social;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefsStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Links the device contacts to the social network's contacts: a stored contact whose phone number
 * is a social record's address takes the record's JID. sync fetches the network's contacts from the
 * CMMS server (SocialContactsTask), which links them too.
 */
public final class NativeContactChecker {

    private static NativeContactChecker instance;
    /** The contacts checked since the last reset. */
    private static final HashSet<Long> checked = new HashSet<Long>();

    /** The social network whose contacts the CMMS server is asked for. */
    final String accountId = "facebook";
    private final List<SocialListener> listeners = new ArrayList<SocialListener>();
    /** The screen told how connecting or disconnecting the account ended. */
    private SocialConnectionListener connectionListener;

    private NativeContactChecker() {
    }

    /** The chat contacts that SocialContactsTask made: linked to a device contact, or not. */
    private static final long LINKED = -54321L;
    private static final long UNLINKED = -12345L;

    public static boolean isSocialContact(Contact contact) {
        return contact.info.nativeId == LINKED || contact.info.nativeId == UNLINKED;
    }

    /** "NATIVE" for a social contact linked to a device contact, else its network. */
    public static String getSource(Contact contact) {
        return contact.info.nativeId == LINKED ? "NATIVE" : getInstance().accountId;
    }

    public static synchronized NativeContactChecker getInstance() {
        if (instance == null) {
            instance = new NativeContactChecker();
        }
        return instance;
    }

    public static synchronized void reset() {
        checked.clear();
    }

    /**
     * Links the contact to the social record of one of its numbers, once until the next reset.
     */
    public static synchronized void check(ContactInfo contact) {
        if (!checked.add(contact.contactId)) {
            return;
        }
        Iterator i = contact.getPhones().iterator();
        while (i.hasNext()) {
            ContactRecord record = ContactRecordStore.getInstance().findByNumber(((ContactEntry) i.next()).getNumber());
            if (record != null && record.jid != null) {
                ContactStore.getInstance().setJid(contact.contactId, record.jid);
                return;
            }
        }
    }

    /** Checks every stored contact. */
    public static void refresh() {
        Iterator i = ContactStore.getInstance().getContacts(false).iterator();
        while (i.hasNext()) {
            check((ContactInfo) i.next());
        }
    }

    /**
     * Fetches the social contacts in the background, when the account is connected to the network.
     */
    public static void sync() {
        if (PrefsStore.readString(PrefKey.FACEBOOK_TOKEN.name()) != null) {
            new SocialContactsTask(getInstance()).execute();
        }
    }

    /** The contact is checked again at its next check. */
    public static synchronized void remove(long contactId) {
        checked.remove(contactId);
    }

    public final void addListener(SocialListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(SocialListener listener) {
        listeners.remove(listener);
    }

    /** Called on the UI thread when a social sync has ended. */
    final void onFinished() {
        Iterator<SocialListener> i = new ArrayList<SocialListener>(listeners).iterator();
        while (i.hasNext()) {
            i.next().onFinished();
        }
    }

    public final void register(SocialConnectionListener listener) {
        connectionListener = listener;
    }

    /** The social network that the CMMS logout disconnects. */
    public final String getContactInfo() {
        return accountId;
    }

    /**
     * Connects the account to the social network with the network's token; once connected, the
     * token is kept and the network's contacts are fetched.
     */
    public final void setToken(String token) {
        new ConnectionTask(token).execute();
    }

    /** Disconnects the account from the social network and forgets the token. */
    public final void disconnect() {
        new ConnectionTask(null).execute();
    }

    /** Connects (with a token) or disconnects the account in the background. */
    private final class ConnectionTask extends AsyncTask<Void, Void, Integer> {
        private final String token;

        ConnectionTask(String token) {
            this.token = token;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                if (token != null) {
                    // connectSocialNetwork hands its two values to CMMS's connectSocialNetwork2 as the
                    // network and its access token.
                    CmmsApi.connectSocialNetwork(accountId, token);
                } else {
                    CmmsApi.disconnectSocialNetwork(accountId);
                }
                return 0;
            } catch (CmmsException e) {
                return e.getErrorCode();
            }
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            boolean succeeded = errorCode == 0;
            if (succeeded) {
                Prefs.setString(PrefKey.FACEBOOK_TOKEN, token);
                if (token != null) {
                    sync();
                }
            }
            if (connectionListener != null) {
                if (token != null) {
                    connectionListener.onConnectToSocial(succeeded, errorCode);
                } else {
                    connectionListener.onDisconnectToSocial(succeeded, errorCode);
                }
            }
        }
    }
}
