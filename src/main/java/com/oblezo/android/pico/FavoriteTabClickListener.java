/*
 * Selects the favorites tab, clears the shared list cache and reloads the list from the FAVORITE
 * source, in that order.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.adapters.ListCache;

final class FavoriteTabClickListener implements View.OnClickListener {
    final ContactListActivity activity;

    FavoriteTabClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ContactListActivity.selectTab(this.activity, v);
        ListCache.clear();
        ContactListActivity.showSource(this.activity, ContactSource.FAVORITE);
    }
}
