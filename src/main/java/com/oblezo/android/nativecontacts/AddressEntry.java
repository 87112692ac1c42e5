package com.oblezo.android.nativecontacts;

/**
 * A postal address of a device contact, as one formatted text, with its type (StructuredPostal.TYPE).
 */
public final class AddressEntry {

    private final String address;
    private int type;

    /** Set by the edit screen for an address to leave out when the contact is saved. */
    public boolean deleted;

    public AddressEntry(String address) {
        this.address = address;
    }

    public final String getAddress() {
        return address;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
