package com.oblezo.android.engine.xmpp.store;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.List;

/**
 * The chat messages: one row a message, its id the row's _id.
 */
public final class ConversationStore extends BaseTable {

    private static ConversationStore instance;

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
        columns.add(new RecordField("BODY", String.class));
        columns.add(new RecordField("TIME", Long.TYPE));
        return columns;
    }

    public final void deleteMessage(long messageId) {
        deleteWhere(appendCondition(new StringBuilder(), false, "_id", true, String.valueOf(messageId)));
    }
}
