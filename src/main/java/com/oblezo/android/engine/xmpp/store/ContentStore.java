/*
 * Keeps one row per chat message holding the message's content file and metadata, found by
 * MESSAGE_ID. setMetadata and setFile each write a single column through put. put updates the
 * message's row and inserts one only when no row was updated, so the two setters can run in either
 * order and build the same row. getContentItem reads that row's FILE back as a Uri.
 */
package com.oblezo.android.engine.xmpp.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;
import com.oblezo.android.pico.contentsharing.ContentItem;

import java.util.List;

/**
 * What the chat messages carry beside their text: one row a message id, with the content's
 * file and metadata ("width@height" of an image, an audio's length, a location).
 */
public final class ContentStore extends BaseTable {

    private static ContentStore instance;

    private ContentStore() {
    }

    /**
     * Creates the single store on first use; synchronized so two threads cannot each build one.
     */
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
        columns.add(new RecordField("FILE", String.class));
        return columns;
    }

    public final void setMetadata(long messageId, String metadata) {
        ContentValues values = new ContentValues();
        values.put("METADATA", metadata);
        put(messageId, values);
    }

    public final void setFile(long messageId, Uri file) {
        ContentValues values = new ContentValues();
        values.put("FILE", file == null ? null : file.toString());
        put(messageId, values);
    }

    /**
     * Works as an upsert. For message 7 with no row yet, updateWhere returns 0 and a row with
     * MESSAGE_ID 7 is inserted. A later call for 7 then only updates the column it was given.
     */
    private void put(long messageId, ContentValues values) {
        // MESSAGE_ID goes into the values so that the insert branch creates a row the selection
        // can find later; on the update branch it rewrites the same id.
        values.put("MESSAGE_ID", messageId);
        if (updateWhere(values, selection(messageId)) == 0) {
            insert(values);
        }
    }

    private static StringBuilder selection(long messageId) {
        return appendCondition(new StringBuilder(), false, "MESSAGE_ID", true, String.valueOf(messageId));
    }

    /**
     * @return the message's content; its file is null when the message has none
     */
    public final ContentItem getContentItem(long messageId) {
        String file = null;
        Cursor cursor = query(selection(messageId), null, new String[] { "FILE" });
        if (cursor != null) {
            // Only the first matching row is read. No cursor, no row or a null FILE all give a
            // ContentItem with a null Uri.
            if (cursor.moveToFirst()) {
                file = cursor.getString(0);
            }
            cursor.close();
        }
        return new ContentItem(messageId, file == null ? null : Uri.parse(file));
    }
}
