package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.pico.FeatureFlags;

/**
 * Calls the phone number of this Activity's contact person with the extra
 * call options.
 * 
 */
final class ContactActionClickListener implements View.OnClickListener {
    final CallInfoUpcActivity activity;

    /**
     * The only constructor. Initialises the corresponding field.
     * 
     * @param caller
     *            The activity whose phone number is called.
     */
    ContactActionClickListener(CallInfoUpcActivity caller) {
        super();

        this.activity = caller;

        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        // Reads phoneNumber at click time; the option arguments are the same as in callEntry with
        // options.
        FeatureFlags.placeCall(this.activity,
                this.activity.phoneNumber, false, true);

        return;
    }
}
