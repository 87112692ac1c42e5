/*
 * Sets the viral distribution screen's filter box to empty text; the box is looked up on each
 * click rather than kept.
 */
package com.oblezo.android.pico;

import android.view.View;
import android.widget.EditText;

/**
 * Empties the filter, so every number is listed again.
 */
final class ClearTextClickListener implements View.OnClickListener {
    final ViralDistributionActivity activity;

    ClearTextClickListener(ViralDistributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ((EditText) activity.findViewById(R.id.filterBox)).setText("");
    }
}
