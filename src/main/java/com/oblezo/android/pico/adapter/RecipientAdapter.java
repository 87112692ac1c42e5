/*
 * Adapts ContactListAdapter to Recipient items by supplying the name, number and photo id to the
 * base rows; createRecipient takes the photo from the stored contact that matches the number.
 */
package com.oblezo.android.pico.adapter;

import android.content.Context;

import com.oblezo.android.pico.adapters.ContactListAdapter;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;

import java.util.List;

/**
 * The recipients of an SMS being written (Recipient items), each with its name, number and photo.
 */
public final class RecipientAdapter extends ContactListAdapter {

    public RecipientAdapter(Context context, List recipients) {
        super(context, recipients);
    }

    public final Recipient createRecipient(String name, String number) {
        // The lookup is by number, so the given name is kept even when the stored contact has
        // another; with no match the photo id is 0, and the base row then shows its default photo.
        ContactInfo contact = ContactStore.getInstance().getContactByAddress(number);
        return new Recipient(name, number, contact != null ? contact.nativePhotoId : 0L);
    }

    public final void setRecipients(List recipients) {
        setItems(recipients);
    }

    @Override
    protected String getName(Object item) {
        return ((Recipient) item).name;
    }

    @Override
    protected String getDetail(Object item) {
        return ((Recipient) item).number;
    }

    @Override
    protected long getPhotoId(Object item) {
        return ((Recipient) item).photoId;
    }
}
