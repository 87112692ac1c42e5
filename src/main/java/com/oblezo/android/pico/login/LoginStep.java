package com.oblezo.android.pico.login;

/**
 * The steps of the UPC login, which UPCLoginActivity.runStep takes one at a time.
 */
final class LoginStep {
    /** No network or no server: offer the offline login. */
    static final int CHECK_CONNECTION = 1;
    /** Reach the web service. */
    static final int CONNECTED = 2;
    /** Fetch the domain's strings, then show the login form. */
    static final int RETRIEVE_STRINGS = 3;
    /** The form waits for the user. */
    static final int MANUAL_LOGIN = 4;
    /** Authenticate with the form's user. */
    static final int AUTO_LOGIN = 5;
    /** Show the terms, unless the customer accepted them before. */
    static final int TERMS = 6;
    /** Fetch the login result. */
    static final int TERMS_ACCEPTED = 7;
    /** Apply the login result and open the app. */
    static final int COMPLETE = 8;

    private LoginStep() {
    }
}
