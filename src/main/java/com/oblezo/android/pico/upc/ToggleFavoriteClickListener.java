/*
 * Toggles the favorite star of the shown contact, writes the new value to ContactAdapter and
 * ContactSync, then redraws the star.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.infra.contacts.ContactAdapter;
import com.oblezo.android.pico.contacts.ContactSync;

final class ToggleFavoriteClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;

    ToggleFavoriteClickListener(final ContactDetailsActivity contactdetailsactivity) {
        this.activity = contactdetailsactivity;
    }

    @Override
    public final void onClick(final View view) {
        // The value is flipped first, so both writes and the redraw see the new value.
        this.activity.contact.favorite = !this.activity.contact.favorite;
        ContactAdapter.getInstance().setStarred(this.activity.contact.contactId, this.activity.contact.favorite);
        ContactSync.getInstance();
        ContactSync.updateStarred(this.activity.contact.contactId, this.activity.contact.favorite);
        this.activity.updateStar();
    }
}
