/*
 * Keeps the search screen's counter in step with the selection, as the count followed by the
 * localized word for selected.
 */
package com.oblezo.android.pico.xmpp;

import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.roster.RosterListener;

/**
 * Shows how many contacts are chosen.
 */
final class SearchRosterListener implements RosterListener {
    final XmppSearchContactsListActivity activity;

    SearchRosterListener(XmppSearchContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelectionChanged(int count) {
        // With 3 chosen it shows "3 " plus that string; with 0 the counter still shows, as 0.
        activity.countView.setText(count + " " + activity.getString(StringIds.selected));
    }
}
