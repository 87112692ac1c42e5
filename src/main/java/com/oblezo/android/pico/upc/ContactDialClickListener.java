package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.pico.FeatureFlags;

/**
 * Calls the phone number of this Activity's contact person.
 * 
 */
final class ContactDialClickListener implements View.OnClickListener {
    final CallInfoUpcActivity activity;

    /**
     * The only constructor. Initialises the corresponding field.
     * 
     */
    ContactDialClickListener(CallInfoUpcActivity caller) {
        super();

        this.activity = caller;

        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        // phoneNumber is read when clicked, not when this listener is built.
        FeatureFlags.placeCall(this.activity,
                this.activity.phoneNumber);

        return;
    }
}
