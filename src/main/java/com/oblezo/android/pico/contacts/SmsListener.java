package com.oblezo.android.pico.contacts;

/**
 * Told when the SMS messages of CallNameTable have changed.
 */
public interface SmsListener {
    void onSmsChanged();
}
