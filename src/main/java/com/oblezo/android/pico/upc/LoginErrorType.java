/*
 * Kinds of login failure: wrong credentials, connection error, no internet, relogin.
 */
package com.oblezo.android.pico.upc;

public enum LoginErrorType
{
    WRONG_CREDENTIALS, CONNECTION_ERROR, NO_INTERNET, RELOGIN
}
