package com.oblezo.android.engine.xmpp.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.infra.photo.PhotoLoader;

import java.util.Iterator;
import java.util.List;

/**
 * The chat contacts: one row a JID, with the JID rebuilt from its formatted number (JID_E164), the
 * name shown and the stored contact it stands for.
 */
public final class ChatStore extends BaseTable {

    private static ChatStore instance;
    /** The JID of the conversation on screen, or null. */
    private static String activeJid;

    private ChatStore() {
    }

    public static synchronized ChatStore getInstance() {
        if (instance == null) {
            instance = new ChatStore();
        }
        return instance;
    }

    @Override
    public final List getColumns() {
        List columns = super.getColumns();
        columns.add(new RecordField("contactJid", String.class));
        columns.add(new RecordField("JID_E164", String.class));
        columns.add(new RecordField("contactName", String.class));
        columns.add(new RecordField("CONTACT_ID", Long.TYPE));
        columns.add(new RecordField("NATIVE_ID", Long.TYPE));
        columns.add(new RecordField("VISIBLE", Integer.TYPE));
        columns.add(new RecordField("GROUP_CHAT", Integer.TYPE));
        columns.add(new RecordField("LAST_SEEN", Long.TYPE));
        return columns;
    }

    private static StringBuilder jidSelection(String jid) {
        return appendCondition(new StringBuilder(), false, "contactJid", true, jid);
    }

    /**
     * Adds the contact, or replaces the row of its JID.
     */
    public final void insertContact(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("contactJid", contact.jid);
        values.put("JID_E164", contact.normalizedJid != null ? contact.normalizedJid : contact.jid);
        values.put("contactName", contact.displayName);
        values.put("CONTACT_ID", contact.info.contactId);
        values.put("NATIVE_ID", contact.info.nativeId);
        values.put("VISIBLE", contact.visible);
        values.put("GROUP_CHAT", contact.group);
        if (updateWhere(values, jidSelection(contact.jid)) == 0) {
            insert(values);
        }
    }

    /** Contact entries. */
    public final void insertContacts(List contacts) {
        Iterator i = contacts.iterator();
        while (i.hasNext()) {
            insertContact((Contact) i.next());
        }
    }

    public final void updateName(String jid, String name) {
        ContentValues values = new ContentValues();
        values.put("contactName", name);
        updateWhere(values, jidSelection(jid));
    }

    public final void deleteContact(String jid) {
        deleteWhere(jidSelection(jid));
    }

    /**
     * @return the contact of the JID, or null
     */
    public final Contact getContactByJid(String jid) {
        Contact contact = null;
        Cursor cursor = query(jidSelection(jid), null,
                new String[] { "contactName", "JID_E164", "CONTACT_ID", "NATIVE_ID", "VISIBLE", "GROUP_CHAT" });
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contact = new Contact(jid, cursor.getString(0));
                contact.normalizedJid = cursor.getString(1);
                contact.info.contactId = cursor.getLong(2);
                contact.info.nativeId = cursor.getLong(3);
                contact.visible = cursor.getInt(4) != 0;
                contact.group = cursor.getInt(5) != 0;
            }
            cursor.close();
        }
        return contact;
    }

    /**
     * Whether a conversation with the JID holds messages.
     */
    public final boolean hasChat(String jid) {
        ConversationStore conversations = ConversationStore.getInstance();
        return conversations.exists(appendCondition(conversations.newSelection(), false, "JID", true, jid));
    }

    public final void setActiveJid(String jid) {
        activeJid = jid;
    }

    public final String getActiveJid() {
        return activeJid;
    }

    /** Keeps when the contact was last seen on line. */
    public final void setLastSeen(String jid, long time) {
        ContentValues values = new ContentValues();
        values.put("LAST_SEEN", time);
        updateWhere(values, jidSelection(jid));
    }

    /**
     * @return when the contact was last seen on line, 0 when unknown
     */
    public final long getLastSeenTime(String jid) {
        long time = 0;
        Cursor cursor = query(jidSelection(jid), null, new String[] { "LAST_SEEN" });
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                time = cursor.getLong(0);
            }
            cursor.close();
        }
        return time;
    }

    /**
     * @return the photo of the address book's contact that the JID stands for, or null
     */
    public final byte[] getAvatar(String jid) {
        Contact contact = getContactByJid(jid);
        return contact == null || contact.info.contactId <= 0 ? null : PhotoLoader.readDisplayPhoto(contact.info.contactId);
    }
}
