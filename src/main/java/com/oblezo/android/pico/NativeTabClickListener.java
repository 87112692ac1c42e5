/*
 * Selects the native contacts tab, clears the shared list cache and reloads the list from the
 * NATIVE source, in that order.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.adapters.ListCache;

final class NativeTabClickListener implements View.OnClickListener {
    final ContactListActivity activity;

    NativeTabClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ContactListActivity.selectTab(this.activity, v);
        ListCache.clear();
        ContactListActivity.showSource(this.activity, ContactSource.NATIVE);
    }
}
