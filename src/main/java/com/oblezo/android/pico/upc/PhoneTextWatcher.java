/*
 * Attached to one phone field, it copies the field's text into that row's NativePhone after each
 * change. Only afterTextChanged acts; the other two callbacks are empty.
 */
package com.oblezo.android.pico.upc;

import android.text.Editable;
import android.text.TextWatcher;

import com.oblezo.android.nativecontacts.NativePhone;

/**
 * Keeps one row's phone number as it is typed.
 */
final class PhoneTextWatcher implements TextWatcher {
    final AddContactActivity activity;
    final NativePhone entry;

    PhoneTextWatcher(final AddContactActivity addcontactactivity, final NativePhone entry) {
        this.activity = addcontactactivity;
        this.entry = entry;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        // The whole text is copied each time, untrimmed, so clearing the field stores an empty
        // number string.
        this.entry.setNumber(editable.toString());
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }
}
