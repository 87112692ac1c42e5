/*
 * Re-runs the invite screen's contact display each time the search text changes.
 */
package com.oblezo.android.pico;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows the invitable contacts that hold the typed text.
 */
final class SearchWatcher implements TextWatcher {
    final InviteActivity activity;
    final EditText field;

    SearchWatcher(InviteActivity activity, EditText field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Every edit, clearing the field included, stores the trimmed text, so "  ab " is stored
        // as "ab". Then ContactLoadTask3.show is called with the activity.
        activity.searchQuery = field.getText().toString().trim();
        ContactLoadTask3.show(activity);
    }

    /**
     * This callback and onTextChanged are left empty. All work happens after the edit, when the
     * field already holds the new text.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
