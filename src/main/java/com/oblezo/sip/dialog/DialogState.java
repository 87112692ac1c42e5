package com.oblezo.sip.dialog;

/** States of a call dialog (RFC 3261 12): MODIFYING while a re-INVITE is pending. */
public enum DialogState {
    CREATED,
    OPENING,
    EARLY,
    OPEN,
    MODIFYING,
    TERMINATED
}
