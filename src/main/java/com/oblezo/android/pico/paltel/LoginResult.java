/*
 * Two-valued outcome that the login tasks pass to LoginListener; it carries no error detail.
 */
package com.oblezo.android.pico.paltel;

public enum LoginResult {

    SUCCESS, FAILURE
}
