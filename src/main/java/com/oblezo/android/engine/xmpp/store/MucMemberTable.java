package com.oblezo.android.engine.xmpp.store;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.ArrayList;
import java.util.List;

/**
 * The table to store group chat members.
 */
public final class MucMemberTable extends BaseTable {

    private static MucMemberTable instance;

    private MucMemberTable() {
        // Private constructor.
    }

    public static MucMemberTable getInstance() {
        if (null == instance) {
            instance = new MucMemberTable();
        }
        return instance;
    }

    @Override
    public List getColumns() {
        List fields = super.getColumns();
        fields.add(new RecordField("muc", String.class));
        fields.add(new RecordField("contactJID", String.class));
        return fields;
    }

    /**
     * Add member. A "dummy" member is added first for every muc.
     * 
     * @param user the member JID
     * @param muc the muc JID
     */
    public boolean addMember(String user, String muc) {

        // The recursive call writes the muc's "dummy" row before the real member. The guard stops
        // the recursion after one level.
        if (!user.equals("dummy")) {
            addMember("dummy", muc);
        }

        // Duplication check.
        StringBuilder selection = newSelection();
        appendCondition(selection, true, "contactJID", true,
                user);
        appendCondition(selection, true, "muc", true, muc);

        ContentValues values = new ContentValues();
        values.put("LOCAL_JID", userId);
        values.put("contactJID", user);
        values.put("muc", muc);
        // Inserts only when no row matches both contactJID and muc, so repeated calls for the same
        // pair leave one row.
        return insertIfAbsent(values, selection);
    }

    /**
     * Retrieve a list of members for a muc, without the "dummy" member.
     * 
     * @param muc the muc JID
     */
    public List getMembers(String muc) {
        StringBuilder selection = newSelection();
        appendCondition(selection, true, "muc", true, muc);
        // Leaves out the "dummy" row that addMember writes for every muc. A muc with only that row
        // gives an empty list.
        appendCondition(selection, true, "contactJID", false,
         "dummy");

        List members = new ArrayList();
        queryColumn("contactJID", members, selection, "contactJID");

        return members;
    }

    /**
     * Clear all members for a muc.
     * 
     * @param muc the muc JID
     */
    public void removeMembers(String muc) {
        StringBuilder criteria = newSelection();
        appendCondition(criteria, true, "muc", true, muc);
        // Only muc is matched, so the "dummy" row is deleted along with the real members.
        deleteWhere(criteria);
    }
}
