/*
 * Adapter for the contact search. setContacts copies the full list and filter rebuilds the shown
 * subset from it. Each row's tap either toggles the contact's JID in the selected list and reports
 * the new count to the roster listener (group mode), or returns the JID as the activity result and
 * finishes. The static scroll position outlives instances until reset.
 */
package com.oblezo.android.pico.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.roster.RosterListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contact search's list: the chat contacts whose name or JID hold the typed text. In group
 * mode each row has a check box and the chosen JIDs are kept (the current members start chosen);
 * otherwise a tap returns the contact's JID to the screen that asked.
 */
final class CallSearchResult extends BaseAdapter {

    /** The first row shown when the list was left, -1 for none. */
    static int scrollPosition = -1;

    private final Activity activity;
    private List<Contact> all;
    private List<Contact> shown;
    private final int defaultAvatar;
    private final boolean mucMode;
    private final boolean removeMode;
    private final List<String> selected = new ArrayList<String>();
    /**
     * Starts empty, so the filter(filter) inside setContacts, called from the constructor, shows
     * every contact before the given query is applied on the next line.
     */
    private String filter = "";
    private RosterListener rosterListener;
    private final ContentLoader imageLoader = new ContentLoader();

    CallSearchResult(Activity activity, List contacts, int defaultAvatar, boolean mucMode, String[] members,
            boolean removeMode, String filter) {
        this.activity = activity;
        this.defaultAvatar = defaultAvatar;
        this.mucMode = mucMode;
        this.removeMode = removeMode;
        if (members != null) {
            selected.addAll(Arrays.asList(members));
        }
        setContacts(contacts);
        filter(filter);
    }

    static void reset() {
        scrollPosition = -1;
    }

    final void setRosterListener(RosterListener listener) {
        rosterListener = listener;
    }

    final ContentLoader getImageLoader() {
        return imageLoader;
    }

    /** The chosen JIDs. */
    final List getSelected() {
        return selected;
    }

    final void setContacts(List contacts) {
        // A copy, so later changes to the caller's list do not change the search.
        all = new ArrayList<Contact>(contacts);
        filter(filter);
    }

    final void filter(String text) {
        // Null clears the query, and the empty string is contained in every name, so all contacts
        // show. The typed text is lower-cased and matched against the lower-cased name, but the
        // JID is matched as stored: typed "Ann" becomes "ann" and matches "Anna", while a JID
        // stored as "Bob@x" does not match typed "bob" through its JID.
        filter = text == null ? "" : text.toLowerCase();
        shown = new ArrayList<Contact>();
        for (Contact contact : all) {
            if (contact.getDisplayName().toLowerCase().contains(filter) || contact.jid.contains(filter)) {
                shown.add(contact);
            }
        }
        // Redraws with the new subset; positions now index into shown, not all.
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return shown.size();
    }

    @Override
    public final Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            // Recycled rows skip inflating; everything below is set again on each bind.
            row = LayoutInflater.from(activity).inflate(LayoutIds2.xmpp_search_row, parent, false);
        }
        final Contact contact = shown.get(position);
        ((TextView) row.findViewById(ViewIds.search_row_name)).setText(contact.getDisplayName());
        ((ImageView) row.findViewById(ViewIds.search_row_avatar)).setImageResource(defaultAvatar);
        final CheckBox check = (CheckBox) row.findViewById(ViewIds.search_row_check);
        check.setVisibility(mucMode ? View.VISIBLE : View.GONE);
        // Set on every bind, because a recycled row may carry another contact's check state.
        check.setChecked(selected.contains(contact.jid));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped position in the static field, which reset() sets back to -1.
                scrollPosition = position;
                if (mucMode) {
                    // remove returns false when the JID was not chosen, so this one call both
                    // unselects and detects the add case: tapping a chosen member removes it,
                    // tapping again adds it back.
                    if (!selected.remove(contact.jid)) {
                        selected.add(contact.jid);
                    }
                    // Redraws so the check box shows the change.
                    notifyDataSetChanged();
                    // No listener set means the count is not reported.
                    if (rosterListener != null) {
                        rosterListener.onSelectionChanged(selected.size());
                    }
                } else {
                    // Single-pick mode: the JID goes back under jidExtra to the screen that
                    // started this one for a result.
                    activity.setResult(Activity.RESULT_OK,
                            new Intent().putExtra(BasePicoActivity.jidExtra, contact.jid));
                    activity.finish();
                }
            }
        });
        return row;
    }
}
