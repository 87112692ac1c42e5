package com.oblezo.android.engine.xmpp.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.model.PresenceInfo;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.contacts.JidEntry;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTablesTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        // The user's own jid; below, the presence row for this jid is still found after
        // clearPresences while bob's presence is gone.
        BaseTable.userId = "me@example.org";
    }

    /**
     * Builds a presence with the resource, priority and time that the best-presence choice
     * compares.
     */
    private static PresenceInfo presence(String jid, String resource, int priority, long time) {
        PresenceInfo p = new PresenceInfo(jid);
        p.resource = resource;
        p.priority = priority;
        p.time = time;
        return p;
    }

    @Test
    public void rowsAreInsertedQueriedAndDeleted() {
        JidContactTable jids = JidContactTable.getInstance();
        // The 7/bob mapping is inserted twice and bob is also mapped to 9; the list for 7 still
        // holds each jid once, ordered ann before bob.
        jids.insertContact(new JidEntry(7, "bob@example.org", "me@example.org"));
        jids.insertContact(new JidEntry(7, "ann@example.org", "me@example.org"));
        jids.insertContact(new JidEntry(7, "bob@example.org", "me@example.org"));
        jids.insertContact(new JidEntry(9, "bob@example.org", "me@example.org"));
        assertEquals(Arrays.asList("ann@example.org", "bob@example.org"), jids.getJidsByContactId(7));
        // Removing bob from 7 leaves his mapping to 9, which getContactId then returns; an unknown
        // jid gives -1.
        jids.removeMapping("bob@example.org", 7);
        assertEquals(Arrays.asList("ann@example.org"), jids.getJidsByContactId(7));
        assertEquals(9, jids.getContactId("bob@example.org"));
        assertEquals(-1, jids.getContactId("nobody@example.org"));

        MucMemberTable muc = MucMemberTable.getInstance();
        // addMember returns true for a new member/room pair and false for a repeat of it.
        assertTrue(muc.addMember("bob@example.org", "room@conf"));
        assertFalse(muc.addMember("bob@example.org", "room@conf"));
        muc.addMember("ann@example.org", "room@conf");
        muc.addMember("bob@example.org", "other@conf");
        assertEquals(Arrays.asList("ann@example.org", "bob@example.org"), muc.getMembers("room@conf"));
        // removeMembers clears only the named room; bob stays a member of other@conf.
        muc.removeMembers("room@conf");
        assertEquals(Collections.emptyList(), muc.getMembers("room@conf"));
        assertEquals(Arrays.asList("bob@example.org"), muc.getMembers("other@conf"));

        PresenceTable presences = PresenceTable.getInstance();
        // Bob has three resources: desk and tablet tie on priority 5, and tablet wins with the
        // later time, 80 against 50. Phone's priority 0 loses despite its time of 100.
        presences.insert(presence("bob@example.org", "phone", 0, 100).toValues());
        presences.insert(presence("bob@example.org", "desk", 5, 50).toValues());
        presences.insert(presence("bob@example.org", "tablet", 5, 80).toValues());
        presences.insert(presence("me@example.org", "phone", 1, 10).toValues());
        PresenceInfo best = new PresenceInfo("bob@example.org");
        presences.queryPresences(best);
        assertEquals("tablet", best.resource);
        // Rows added by insert alone do not make hasPresence true; after setHash stores a hash for
        // bob it is true, and after clearPresences it is false again.
        assertFalse(presences.hasPresence("bob@example.org"));
        presences.setHash("bob@example.org", "abc");
        assertTrue(presences.hasPresence("bob@example.org"));
        presences.clearPresences();
        assertFalse(presences.hasPresence("bob@example.org"));
        // The user's own presence row is still found after clearPresences, with its phone
        // resource.
        PresenceInfo mine = new PresenceInfo("me@example.org");
        presences.queryPresences(mine);
        assertEquals("phone", mine.resource);

        ContactInfoTable info = ContactInfoTable.getInstance();
        ContentValues row = new ContentValues();
        row.put("contactJID", "bob@example.org");
        row.put("phone", "+15551234");
        row.put("lable", "work");
        info.insert(row);
        // A condition on contactJID built on the table's own selection matches bob's single row,
        // so deleteWhere removes one row and exists then turns false.
        StringBuilder bob = BaseTable.appendCondition(info.newSelection(), true, "contactJID", true, "bob@example.org");
        assertTrue(info.exists(bob));
        assertEquals(1, info.deleteWhere(bob));
        assertFalse(info.exists(bob));
    }

    @Test
    public void conditionsJoinWithOrAndMatchNullValues() {
        ContactInfoTable info = ContactInfoTable.getInstance();
        ContentValues row = new ContentValues();
        row.put("phone", "1");
        // One ContentValues is reused: the first row has only phone 1, the second phone 2 at home,
        // the third phone "it's 3" at work.
        info.insert(row);
        row.put("phone", "2");
        row.put("location", "home");
        info.insert(row);
        row.put("phone", "it's 3");
        row.put("location", "work");
        info.insert(row);

        // A null value matches the row whose location is null, which is the first row only.
        StringBuilder noLocation = BaseTable.appendCondition(new StringBuilder(), false, "location", true, null);
        assertEquals(1, info.deleteWhere(noLocation));
        // Both conditions go into one builder, and the delete removes the two rows matching either
        // value; the apostrophe in "it's 3" has to be quoted for its row to match.
        StringBuilder either = BaseTable.appendCondition(new StringBuilder(), false, "phone", true, "2");
        BaseTable.appendCondition(either, false, "phone", true, "it's 3");
        assertEquals(2, info.deleteWhere(either));
    }
}
