package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.pico.FeatureFlags;

/**
 * Calls the phone number of this Activity's contact person.
 * 
 */
final class ContactCallClickListener implements View.OnClickListener {
    final CallInfoUpcActivity activity;

    /**
     * The only constructor. Initialises the corresponding fields.
     * 
     * @param caller
     *            The activity whose phone number is called.
     */
    ContactCallClickListener(CallInfoUpcActivity caller) {
        super();

        this.activity = caller;

        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        // phoneNumber is read at click time, so the activity's current value is called, not the
        // value at construction.
        FeatureFlags.placeCall(this.activity,
                this.activity.phoneNumber);

        return;
    }
}
