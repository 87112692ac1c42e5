package com.oblezo.android.engine.xmpp.store;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;
import com.oblezo.android.engine.xmpp.model.PresenceInfo;

import java.util.List;

/**
 * Table to store all received presence.
 */
public final class PresenceTable extends BaseTable {

    private static PresenceTable instance;

    private PresenceTable() {
        // Private constructor.
    }

    public static PresenceTable getInstance() {
        if (null == instance) {
            instance = new PresenceTable();
        }
        return instance;
    }

    @Override
    public List getColumns() {
        List fields = super.getColumns();
        fields.add(new RecordField("JID", String.class));
        fields.add(new RecordField("RESOURCE", String.class));
        fields.add(new RecordField("statusStr", String.class));
        fields.add(new RecordField("TIME", Long.TYPE));
        fields.add(new RecordField("showType", String.class));
        fields.add(new RecordField("PRIORITY", Integer.TYPE));
        final RecordField hash = new RecordField("hash", String.class);
        fields.add(hash);
        return fields;
    }

    /**
     * Query presences for a specific user. The presences are sorted according
     * to priority, then time.
     */
    public void queryPresences(PresenceInfo presenceInfo) {
        // Get all presence from this JID in table and sort them from highest
        // priority to lowest.
        StringBuilder criteria = newSelection();
        appendCondition(criteria, true, "JID", true, presenceInfo.jid);
        // Highest PRIORITY first. Among equal priorities, the newest TIME comes first.
        queryOne(presenceInfo, criteria, "PRIORITY DESC ,TIME DESC ");
    }

    /**
     * Mark the presences of a user as hashed.
     * 
     * @param id the user JID
     */
    public void setHash(String id, String hashCode) {
        // hashCode is passed only to prepareUpdate. The value stored in "hash" is the boolean
        // true, whatever hashCode holds.
        prepareUpdate(hashCode);
        StringBuilder criteria = newSelection();
        appendCondition(criteria, true, "JID", true, id);

        ContentValues values = new ContentValues();
        values.put("hash", true);
        // Updates every row for this JID, one row per stored resource, not just the latest.
        updateWhere(values, criteria);
    }

    /**
     * Check if there is a hashed presence for a particular user.
     * 
     * @param id the user JID
     */
    public boolean hasPresence(String id) {
        StringBuilder criteria = newSelection();
        appendCondition(criteria, true, "JID", true, id);
        appendCondition(criteria, true, "hash", false, "");
        // True when at least one row for this JID passes both conditions. False when the JID has
        // no rows.
        return exists(criteria);
    }

    /**
     * Clear all presences except the local user's.
     */
    public void clearPresences() {
        StringBuilder criteria = newSelection();
        // Deletes every row except those whose JID equals userId, so the local user's own presence
        // survives.
        appendCondition(criteria, true, "JID", false, userId);
        deleteWhere(criteria);
    }
}
