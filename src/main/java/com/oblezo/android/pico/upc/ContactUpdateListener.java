/*
 * On each contact change, posts an EmptyUpdateRunnable to the details activity's handler; while
 * that handler is null, the change is ignored.
 */
package com.oblezo.android.pico.upc;

import com.oblezo.android.pico.contacts.ContactChangeListener;

final class ContactUpdateListener implements ContactChangeListener {
    final ContactDetailsActivity activity;

    ContactUpdateListener(final ContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContactChanged() {
        if (this.activity.handler != null) {
            this.activity.handler.post(new EmptyUpdateRunnable(this));
        }
    }
}
