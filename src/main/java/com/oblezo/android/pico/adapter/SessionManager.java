package com.oblezo.android.pico.adapter;

import android.content.Context;

import com.oblezo.android.infra.photo.PhotoManager;
import com.oblezo.android.pico.adapters.ContactClickListener;
import com.oblezo.android.pico.adapters.ContactListAdapter;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BNativeAddressBookEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the viral distribution screen: one for each phone number of the address book
 * (BNativeAddressBookEntry), with the contact's name and photo and the number. A tap chooses the
 * number to invite, a second one drops it; a chosen number is marked with a tick.
 */
public final class SessionManager extends ContactListAdapter implements ContactClickListener {

    private final List<BNativeAddressBookEntry> chosen = new ArrayList<BNativeAddressBookEntry>();

    public SessionManager(Context context, List entries) {
        super(context, entries);
        setDataCallback(this);
    }

    /** The loader of the rows' photos, which follows the screen's lifecycle. */
    public PhotoManager getLoader() {
        return getPhotoLoader();
    }

    /** The chosen numbers, in the order they were chosen. */
    public List<String> getChosenNumbers() {
        List<String> numbers = new ArrayList<String>();
        for (BNativeAddressBookEntry entry : chosen) {
            numbers.add(entry.getPhoneNumber());
        }
        return numbers;
    }

    @Override
    public void onContactChosen(int chosenIndex) {
        BNativeAddressBookEntry entry = (BNativeAddressBookEntry) getItems().get(chosenIndex);
        if (!chosen.remove(entry)) {
            chosen.add(entry);
        }
        notifyDataSetChanged();
    }

    @Override
    protected String getName(Object item) {
        return ((BNativeAddressBookEntry) item).getDisplayName();
    }

    @Override
    protected String getDetail(Object item) {
        return (chosen.contains(item) ? "\u2713 " : "") + ((BNativeAddressBookEntry) item).getPhoneNumber();
    }

    @Override
    protected long getPhotoId(Object item) {
        return ((BNativeAddressBookEntry) item).getPhotoId();
    }
}
