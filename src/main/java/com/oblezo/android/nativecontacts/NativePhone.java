package com.oblezo.android.nativecontacts;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.oblezo.android.infra.AppContext;

/**
 * A phone number of a device contact: its number, its type (Phone.TYPE) and custom label.
 */
public final class NativePhone {

    private int type;
    private String number;
    private String label;

    /** Set by the edit screen for a number to leave out when the contact is saved. */
    public boolean deleted;
    /** The data row's id, -1 for a number not stored yet. */
    public long id = -1L;

    public NativePhone(int type, String number) {
        this.type = type;
        this.number = number;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getNumber() {
        return number;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    /** The type's name as the address book shows it. */
    public final String getTypeLabel() {
        return Phone.getTypeLabel(AppContext.getContext().getResources(), type, label).toString();
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
