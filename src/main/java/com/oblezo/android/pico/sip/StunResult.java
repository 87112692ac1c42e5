package com.oblezo.android.pico.sip;

/**
 * How the STUN request before a call ended: a mapped address, no answer in time, or an error.
 */
public enum StunResult {
    SUCCESS,
    TIMEOUT,
    FAILED
}
