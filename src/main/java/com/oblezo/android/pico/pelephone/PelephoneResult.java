package com.oblezo.android.pico.pelephone;

/**
 * Outcome of a PelephoneManager request.
 */
public enum PelephoneResult {
    SUCCESS, FAILURE
}
