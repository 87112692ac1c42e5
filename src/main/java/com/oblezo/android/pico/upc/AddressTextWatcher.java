/*
 * Attached to one address field, it copies the field's text into that row's AddressEntry after
 * each change. Only afterTextChanged acts; the other two callbacks are empty.
 */
package com.oblezo.android.pico.upc;

import android.text.Editable;
import android.text.TextWatcher;

import com.oblezo.android.nativecontacts.AddressEntry;

/**
 * Keeps one row's address as it is typed.
 */
final class AddressTextWatcher implements TextWatcher {
    final AddContactActivity activity;
    final AddressEntry entry;

    AddressTextWatcher(final AddContactActivity addcontactactivity, final AddressEntry entry) {
        this.activity = addcontactactivity;
        this.entry = entry;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        // The whole text is copied each time, not just the changed span, so clearing the field
        // stores an empty string.
        this.entry.setAddress(editable.toString());
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }
}
