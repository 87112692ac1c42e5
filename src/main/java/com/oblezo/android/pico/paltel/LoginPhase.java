/*
 * Steps of the login flow that LoginHandler records and logs as its current phase.
 */
package com.oblezo.android.pico.paltel;

public enum LoginPhase {

    RETRIEVE_STRINGS, RETRIEVE_LANGUAGES, VALIDATE, SIGNUP, LOGIN, UPDATE_PUSH_TOKEN, CHECK_ADDRESS_BOOK_RECORDS
}
