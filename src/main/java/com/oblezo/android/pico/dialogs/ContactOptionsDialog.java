/*
 * Shows an alert dialog titled with the contact's name. It lists each phone as "label: number",
 * and tapping an item places a call to that number through FeatureFlags.placeCall.
 */
package com.oblezo.android.pico.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.contacts.ContactInfo;

import java.util.List;

/**
 * The options of a contact chosen in the contact list: its numbers, each one calling it.
 */
public final class ContactOptionsDialog {

    public final void show(final Activity activity, ContactInfo contact) {
        final List phones = contact.getPhones();
        String[] items = new String[phones.size()];
        // Items keep the list's order, so the index which in onClick picks the matching
        // ContactEntry; with no phones the dialog shows only its title.
        for (int i = 0; i < items.length; i++) {
            ContactEntry phone = (ContactEntry) phones.get(i);
            items[i] = phone.getLabel() + ": " + phone.getNumber();
        }
        new AlertDialog.Builder(activity).setTitle(contact.name)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FeatureFlags.placeCall(activity, ((ContactEntry) phones.get(which)).getNumber());
                    }
                }).show();
    }
}
