/*
 * Maps a chat message to and from a table row. toValues builds the ContentValues that the table
 * inserts or updates, and applyFields takes the RecordField list that BaseTable.readRow fills for
 * one row. The attachment is kept as two columns, CONTENT_TYPE and CONTENT_URL, and rebuilt from
 * them when the row is read.
 */
package com.oblezo.android.engine.xmpp.message;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.AttachmentContent;
import com.oblezo.android.engine.xmpp.db.BaseRecord;
import com.oblezo.android.engine.xmpp.db.RecordField;
import com.oblezo.android.pico.contentsharing.ContentType;

import java.util.Iterator;
import java.util.List;

/**
 * A chat message, a row of ConversationStore: the conversation's JID, who sent it (in a group chat
 * also the member, as the room's nick), its text, time and content.
 */
public final class Message2 extends BaseRecord {

    public String jid;
    public String sender;
    public String participant;
    public String body;
    public long timestamp;
    public boolean groupMessage;
    public boolean incoming;
    public boolean read;
    public boolean hasAttachment;
    /**
     * Set only through setContent, so hasAttachment follows it; hasAttachment itself is never
     * written to the row.
     */
    private AttachmentContent content;

    public final AttachmentContent getContent() {
        return content;
    }

    public final void setContent(AttachmentContent content) {
        this.content = content;
        hasAttachment = content != null;
    }

    @Override
    public final BaseRecord newInstance() {
        return new Message2();
    }

    @Override
    public final ContentValues toValues() {
        // _id is left out, so an insert gets a new id from AUTOINCREMENT and an update keeps the
        // row's id.
        ContentValues values = new ContentValues();
        values.put("JID", jid);
        values.put("SENDER", sender);
        values.put("PARTICIPANT", participant);
        values.put("BODY", body);
        values.put("TIME", timestamp);
        // The flags are put as Booleans; applyFields reads them back as Integer and treats any
        // nonzero value as true.
        values.put("GROUP_MSG", groupMessage);
        values.put("INCOMING", incoming);
        values.put("READ", read);
        values.put("CONTENT_TYPE", content == null ? null : content.getType().name());
        values.put("CONTENT_URL", content == null ? null : content.getUrl());
        return values;
    }

    @Override
    public final void applyFields(List fields) {
        // Type and URL are gathered first and combined after the loop, because the columns can
        // arrive in any order.
        String type = null;
        String url = null;
        Iterator i = fields.iterator();
        while (i.hasNext()) {
            RecordField f = (RecordField) i.next();
            if (f.value == null) {
                // A NULL column leaves the field as it was, so on a fresh instance a NULL BODY
                // stays null and a NULL TIME stays 0.
                continue;
            }
            if (f.name.equals("_id")) {
                id = (Integer) f.value;
            } else if (f.name.equals("JID")) {
                jid = (String) f.value;
            } else if (f.name.equals("SENDER")) {
                sender = (String) f.value;
            } else if (f.name.equals("PARTICIPANT")) {
                participant = (String) f.value;
            } else if (f.name.equals("BODY")) {
                body = (String) f.value;
            } else if (f.name.equals("TIME")) {
                // The casts need the table to declare TIME as a long column and the flags as int
                // columns, since readRow boxes a Long only for long types; a mismatch throws
                // ClassCastException.
                timestamp = (Long) f.value;
            } else if (f.name.equals("GROUP_MSG")) {
                groupMessage = (Integer) f.value != 0;
            } else if (f.name.equals("INCOMING")) {
                incoming = (Integer) f.value != 0;
            } else if (f.name.equals("READ")) {
                read = (Integer) f.value != 0;
            } else if (f.name.equals("CONTENT_TYPE")) {
                type = (String) f.value;
            } else if (f.name.equals("CONTENT_URL")) {
                url = (String) f.value;
            }
        }
        // With no CONTENT_TYPE, any stored URL is dropped, and content is cleared along with
        // hasAttachment.
        setContent(type == null ? null : new AttachmentContent(ContentType.valueOfOrDefault(type), url));
    }
}
