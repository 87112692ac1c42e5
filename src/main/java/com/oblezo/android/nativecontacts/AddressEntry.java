package com.oblezo.android.nativecontacts;

import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.oblezo.android.infra.AppContext;

/**
 * A postal address of a device contact, as one formatted text, with its type (StructuredPostal.TYPE).
 */
public final class AddressEntry {

    private String address;
    private int type;

    /** Set by the edit screen for an address to leave out when the contact is saved. */
    public boolean deleted;
    /** The data row's id, -1 for an address not stored yet. */
    public long id = -1L;

    public AddressEntry(String address) {
        this.address = address;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    /** The type's name as the address book shows it. */
    public final String getTypeLabel() {
        return StructuredPostal.getTypeLabel(AppContext.getContext().getResources(), type, "").toString();
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
