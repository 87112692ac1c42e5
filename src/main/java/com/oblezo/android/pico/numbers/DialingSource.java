package com.oblezo.android.pico.numbers;

/**
 * Where a dialed number came from: typed on the dial pad, or taken from the address book.
 */
public enum DialingSource {
    DIALER,
    ADDRESS_BOOK
}
