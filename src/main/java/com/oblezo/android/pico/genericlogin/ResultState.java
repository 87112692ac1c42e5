package com.oblezo.android.pico.genericlogin;

/**
 * How a step of a login variant ended.
 */
public enum ResultState {
    SUCCESS,
    FAILURE
}
