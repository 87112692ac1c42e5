/*
 * Places a call, through FeatureFlags.placeCall, to the first number of the first contact match
 * that the header holds. With no results, or none loaded yet, a click does nothing.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.contacts.ContactInfo;

/**
 * Calls the contact that the header shows, at the number that matched.
 */
final class DialPadCallListener implements View.OnClickListener {
    private final BaseDialPadHeaderActivity activity;

    DialPadCallListener(BaseDialPadHeaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.searchResults != null && !activity.searchResults.isEmpty()) {
            ContactInfo match = (ContactInfo) activity.searchResults.get(0);
            // Each ContactLoadTask match carries exactly one phone, the number that matched, so
            // index 0 is that number.
            FeatureFlags.placeCall(activity, ((ContactEntry) match.getPhones().get(0)).getNumber());
        }
    }
}
