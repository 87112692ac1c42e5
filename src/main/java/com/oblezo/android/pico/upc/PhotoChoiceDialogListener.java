/*
 * Acts on a pick in the photo dialog: item 0 captures a new image, item 1 picks one from the
 * gallery, and item 2 removes the current photo.
 */
package com.oblezo.android.pico.upc;

import android.content.DialogInterface;

final class PhotoChoiceDialogListener implements DialogInterface.OnClickListener {
    final AddContactActivity activity;

    PhotoChoiceDialogListener(final AddContactActivity addcontactactivity) {
        this.activity = addcontactactivity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (n) {
            case 1: {
                AddContactActivity.pickImageFromGallery(this.activity);
                // Choosing a new image clears photoRemoved, so an earlier removal is not kept.
                this.activity.contact.photoRemoved = false;
                break;
            }
            case 0: {
                AddContactActivity.captureImage(this.activity);
                this.activity.contact.photoRemoved = false;
                break;
            }
            case 2: {
                this.activity.photoView.setBackground(null);
                this.activity.contact.photoRemoved = true;
                AddContactActivity.removePhoto(this.activity);
                break;
            }
        }
        // Any other index changes nothing, but the dialog is still cancelled.
        dialogInterface.cancel();
    }
}
