package com.oblezo.android.pico.adapter;

/**
 * A recipient of an SMS being written: the name shown and the number, and the id of the message
 * stored for it once it is sent.
 */
public final class Recipient {

    public final String name;
    public final String number;
    public long messageId;
    /** The address book's photo id of the recipient, 0 for none. */
    final long photoId;

    Recipient(String name, String number, long photoId) {
        this.name = name;
        this.number = number;
        this.photoId = photoId;
    }
}
