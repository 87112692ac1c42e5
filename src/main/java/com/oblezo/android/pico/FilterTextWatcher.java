package com.oblezo.android.pico;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Lists the numbers whose contact's name holds the typed text.
 */
final class FilterTextWatcher implements TextWatcher {
    final ViralDistributionActivity activity;
    final EditText filterBox;

    FilterTextWatcher(ViralDistributionActivity activity, EditText filterBox) {
        this.activity = activity;
        this.filterBox = filterBox;
    }

    /** Shows the rows that match the screen's filter, once the numbers are loaded. */
    static void applyFilter(ViralDistributionActivity activity) {
        if (activity.sessionHandler != null) {
            activity.sessionHandler.filter(activity.filter);
            activity.contactItems = activity.sessionHandler.getItems();
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.filter = filterBox.getText().toString().trim();
        applyFilter(activity);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
