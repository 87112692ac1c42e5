/*
 * Hands the dial pad header screen to FeatureFlags.startPickContact on each click; the listener
 * keeps no state of its own.
 */
package com.oblezo.android.pico;

import android.view.View;

/**
 * Picks the number to call from the contacts.
 */
final class ContactChooserListener implements View.OnClickListener {
    private final BaseDialPadHeaderActivity activity;

    ContactChooserListener(BaseDialPadHeaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FeatureFlags.startPickContact(activity);
    }
}
