package com.oblezo.android.nativecontacts;

/**
 * An e-mail address of a device contact, with its type (Email.TYPE).
 */
public final class EmailEntry {

    private final String email;
    private int type;

    /** Set by the edit screen for an address to leave out when the contact is saved. */
    public boolean deleted;

    public EmailEntry(String email) {
        this.email = email;
    }

    public final String getEmail() {
        return email;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
