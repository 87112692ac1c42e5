/*
 * Stores chat messages one row each and tells registered listeners when a conversation changes.
 * Writes go through BaseTable's insert, updateWhere and deleteWhere, with selections on _id or
 * JID; reads fill Message2 objects through queryList or queryOne. A content message spans two
 * stores: addContentMessage inserts the message first to learn its id, then records the file in
 * ContentStore under that id, and setContentUrl fills in the server's address later. Only
 * markRead, deleteMessages and deleteConversation notify listeners; the other writers leave that
 * to the caller through notifyConversationChanged.
 */
package com.oblezo.android.engine.xmpp.store;

import android.content.ContentValues;
import android.net.Uri;

import com.oblezo.android.engine.xmpp.AttachmentContent;
import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;
import com.oblezo.android.engine.xmpp.message.Message2;
import com.oblezo.android.engine.xmpp.message.MessageListener;
import com.oblezo.android.pico.contentsharing.ContentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat messages: one row a message (Message2), its id the row's _id, and the listeners told
 * when a conversation changes.
 */
public final class ConversationStore extends BaseTable {

    private static ConversationStore instance;
    /**
     * A copy-on-write list, so notifyConversationChanged iterates a snapshot. A listener may add
     * or remove listeners inside onMessagesChanged without a ConcurrentModificationException.
     */
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

    private ConversationStore() {
    }

    public static synchronized ConversationStore getInstance() {
        if (instance == null) {
            instance = new ConversationStore();
        }
        return instance;
    }

    @Override
    public final List getColumns() {
        List columns = super.getColumns();
        columns.add(new RecordField("JID", String.class));
        columns.add(new RecordField("SENDER", String.class));
        columns.add(new RecordField("PARTICIPANT", String.class));
        columns.add(new RecordField("BODY", String.class));
        columns.add(new RecordField("TIME", Long.TYPE));
        columns.add(new RecordField("GROUP_MSG", Integer.TYPE));
        columns.add(new RecordField("INCOMING", Integer.TYPE));
        columns.add(new RecordField("READ", Integer.TYPE));
        columns.add(new RecordField("CONTENT_TYPE", String.class));
        columns.add(new RecordField("CONTENT_URL", String.class));
        return columns;
    }

    private StringBuilder idSelection(long messageId) {
        return appendCondition(newSelection(), false, "_id", true, String.valueOf(messageId));
    }

    public final void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    public final void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public final void notifyConversationChanged(String jid, boolean scroll) {
        for (MessageListener listener : listeners) {
            listener.onMessagesChanged(jid, scroll);
        }
    }

    /**
     * @return the message's id
     */
    public final long addMessage(Message2 message) {
        long id = insert(message.toValues());
        // The id returned by insert is written back into the message, narrowed to int, so the
        // caller's object matches its row.
        message.id = (int) id;
        return id;
    }

    /**
     * Adds a message of ours to the conversation with the JID that carries content: the file at
     * uri, whose upload ContentManager does.
     *
     * @return the message's id
     */
    public final long addContentMessage(String jid, String body, boolean group, Uri uri, ContentType type) {
        Message2 message = new Message2();
        message.jid = jid;
        // userId comes from BaseTable. A message built here is always our own, which is why it is
        // also marked read.
        message.sender = userId;
        message.body = body;
        message.timestamp = System.currentTimeMillis();
        message.groupMessage = group;
        message.read = true;
        // At insert time the attachment has its type but a null URL; the CONTENT_URL column is
        // filled later by setContentUrl.
        message.setContent(new AttachmentContent(type, null));
        long id = addMessage(message);
        // This step needs the id from addMessage, so it must follow the insert. The Uri ends up as
        // a string in ContentStore's FILE column.
        ContentStore.getInstance().setFile(id, uri);
        return id;
    }

    /** Keeps the address that the content server gave the message's content. */
    public final void setContentUrl(long messageId, String url) {
        ContentValues values = new ContentValues();
        values.put("CONTENT_URL", url);
        updateWhere(values, idSelection(messageId));
    }

    /**
     * @return the conversation's messages (Message2), oldest first
     */
    public final List getMessages(String jid) {
        List messages = new ArrayList();
        // Ordering by TIME and then _id keeps messages that share a timestamp in _id order.
        queryList(new Message2(), messages, appendCondition(newSelection(), false, "JID", true, jid), "TIME, _id");
        return messages;
    }

    /**
     * @return the last message (Message2) of each conversation, the latest conversation first
     */
    public final List getLastMessages() {
        List messages = new ArrayList();
        // Reads every message, newest first. The set accepts the first message seen for each JID,
        // which is that JID's newest, and the iterator drops the rest. For example, rows A@10,
        // B@8, A@5 leave A@10, B@8, which is also the order of conversations by their latest
        // message.
        queryList(new Message2(), messages, null, "TIME DESC, _id DESC");
        Set<String> jids = new HashSet<String>();
        Iterator i = messages.iterator();
        while (i.hasNext()) {
            if (!jids.add(((Message2) i.next()).jid)) {
                i.remove();
            }
        }
        return messages;
    }

    /**
     * @return the message, or null
     */
    public final Message2 getMessage(long messageId) {
        Message2 message = new Message2();
        // -1 serves as a sentinel. An id still at -1 after queryOne is taken to mean no row has
        // this _id, and null is returned.
        message.id = -1;
        queryOne(message, idSelection(messageId));
        return message.id == -1 ? null : message;
    }

    /** Marks the conversation's messages read, or unread. */
    public final void markRead(String jid, boolean read) {
        ContentValues values = new ContentValues();
        // Listeners are told without scrolling, whether the messages were marked read or unread.
        values.put("READ", read);
        updateWhere(values, appendCondition(newSelection(), false, "JID", true, jid));
        notifyConversationChanged(jid, false);
    }

    public final void deleteMessage(long messageId) {
        deleteWhere(idSelection(messageId));
    }

    /** Deletes the messages (Message2) of the conversation. */
    public final void deleteMessages(String jid, List messages) {
        Iterator i = messages.iterator();
        while (i.hasNext()) {
            // Each message is deleted by its own id, and deleteMessage sends no notice, so
            // listeners hear once, after the whole list. An empty list deletes nothing but still
            // notifies.
            deleteMessage(((Message2) i.next()).id);
        }
        notifyConversationChanged(jid, false);
    }

    /** Deletes all the conversation's messages. */
    public final void deleteConversation(String jid, boolean scroll) {
        // Removes every row of the JID with one selection; the scroll flag goes to the listeners
        // unchanged.
        deleteWhere(appendCondition(newSelection(), false, "JID", true, jid));
        notifyConversationChanged(jid, scroll);
    }
}
