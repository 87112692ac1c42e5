/*
 * Keeps the screen and, on any click, opens AddContactActivity's photo source choice for it; the
 * clicked view itself is not used.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

/**
 * Asks where the contact's photo should come from.
 */
final class PhotoSelectClickListener implements View.OnClickListener {
    final AddContactActivity activity;

    PhotoSelectClickListener(final AddContactActivity addcontactactivity) {
        this.activity = addcontactactivity;
    }

    @Override
    public final void onClick(final View view) {
        AddContactActivity.showPhotoSourceDialog(this.activity);
    }
}
