/*
 * Switches the contact list to Facebook contacts, or opens the Facebook login screen when no token
 * is stored.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

import com.oblezo.android.pico.adapters.ListCache;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class FacebookTabClickListener implements View.OnClickListener {
    final ContactListActivity activity;

    FacebookTabClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The tab is marked selected before the token check, so it stays selected even when the
        // login screen opens instead.
        ContactListActivity.selectTab(this.activity, v);
        // Not logged in to Facebook yet: start the login screen instead
        if (Prefs.getString(PrefKey.FACEBOOK_TOKEN) == null) {
            this.activity.startActivity(new Intent(this.activity, FacebookActivity.class));
            return;
        }
        // The list cache is cleared only when the list is actually reloaded.
        ListCache.clear();
        ContactListActivity.showSource(this.activity, ContactSource.FACEBOOK);
    }
}
