package com.oblezo.android.nativecontacts;

import android.provider.ContactsContract.CommonDataKinds.Email;

import com.oblezo.android.infra.AppContext;

/**
 * An e-mail address of a device contact, with its type (Email.TYPE).
 */
public final class EmailEntry {

    private String email;
    private int type;

    /** Set by the edit screen for an address to leave out when the contact is saved. */
    public boolean deleted;
    /** The data row's id, -1 for an address not stored yet. */
    public long id = -1L;

    public EmailEntry(String email) {
        this.email = email;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    /** The type's name as the address book shows it. */
    public final String getTypeLabel() {
        return Email.getTypeLabel(AppContext.getContext().getResources(), type, "").toString();
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
