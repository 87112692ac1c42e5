package com.oblezo.android.engine.xmpp.store;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.List;

/**
 * What the chat messages carry beside their text: one row a message id, with the content's
 * metadata ("width@height" of an image, an audio's length, a location).
 */
public final class ContentStore extends BaseTable {

    private static ContentStore instance;

    private ContentStore() {
    }

    public static synchronized ContentStore getInstance() {
        if (instance == null) {
            instance = new ContentStore();
        }
        return instance;
    }

    @Override
    public final List getColumns() {
        List columns = super.getColumns();
        columns.add(new RecordField("MESSAGE_ID", Long.TYPE));
        columns.add(new RecordField("METADATA", String.class));
        return columns;
    }

    public final void setMetadata(long messageId, String metadata) {
        ContentValues values = new ContentValues();
        values.put("MESSAGE_ID", messageId);
        values.put("METADATA", metadata);
        StringBuilder selection = appendCondition(new StringBuilder(), false, "MESSAGE_ID", true,
                String.valueOf(messageId));
        if (updateWhere(values, selection) == 0) {
            insert(values);
        }
    }
}
