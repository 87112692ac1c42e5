package com.oblezo.android.pico.data;

/**
 * A phone number the user may log in with.
 */
public final class PhoneNumberItem {
    private final String number;

    public PhoneNumberItem(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return number;
    }
}
