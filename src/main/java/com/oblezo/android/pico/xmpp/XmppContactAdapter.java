/*
 * Adapts roster Contact objects to the shared contact list. It filters the items once, at
 * construction, then supplies the name, detail and photo id for each row. Without a member list
 * all items are shown. With one, removeMembers keeps either the members or the non-members.
 */
package com.oblezo.android.pico.xmpp;

import android.content.Context;
import android.widget.ListView;

import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.pico.adapters.ContactListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The chat roster's contacts (Contact items). With a group's members given, it shows only those
 * members when they are to be removed, and only the other contacts otherwise.
 */
public final class XmppContactAdapter extends ContactListAdapter {

    public XmppContactAdapter(Context context, List items, int defaultPhoto, boolean detailsMode,
            String[] members, boolean removeMembers, ListView listView) {
        // Filtering happens before the superclass sees the list, so the adapter never holds the
        // excluded contacts.
        super(context, select(items, members, removeMembers), defaultPhoto);
        this.detailsMode = detailsMode;
        bind(listView);
    }

    private static List select(List items, String[] members, boolean removeMembers) {
        if (members == null) {
            return items;
        }
        // Arrays.asList gives contains() over the member JIDs; each check scans the array.
        List memberJids = Arrays.asList(members);
        List selected = new ArrayList();
        Iterator i = items.iterator();
        while (i.hasNext()) {
            Contact contact = (Contact) i.next();
            // Keeps a contact when its membership equals removeMembers: with members a and b and
            // items a, b and c, true keeps a and b, while false keeps only c.
            if (memberJids.contains(contact.jid) == removeMembers) {
                selected.add(contact);
            }
        }
        return selected;
    }

    @Override
    protected String getName(Object item) {
        Contact contact = (Contact) item;
        // Falls back to the JID when no display name is set, so every row has a name.
        return contact.displayName != null ? contact.displayName : contact.jid;
    }

    @Override
    protected String getDetail(Object item) {
        return ((Contact) item).jid;
    }

    @Override
    protected long getPhotoId(Object item) {
        return ((Contact) item).info.nativePhotoId;
    }
}
