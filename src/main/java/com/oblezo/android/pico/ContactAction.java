/*
 * Chooses what a tapped contact yields: details, contact id, JID or phone number.
 */
package com.oblezo.android.pico;

public enum ContactAction {
    CONTACT_DETAILS,
    CONTACT_ID,
    JID,
    PHONE_NUMBER
}
