package com.oblezo.android.pico;

/**
 * How the invite screen invites the chosen contacts.
 */
public enum InviteMethod {
    EMAIL,
    SMS
}
