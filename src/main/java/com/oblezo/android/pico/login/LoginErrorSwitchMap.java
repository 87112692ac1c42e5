package com.oblezo.android.pico.login;

/**
 * The message of each login error (LoginErrorCode, read at code - 1) as the case number of
 * BaseCmmsLoginActivity.showError: 1 login failed, 2 unauthorized, 4 server unavailable, 5 account
 * not found, 6 connection error, 8 offline limit, 11 version not supported, 12 unknown user; 0 for
 * none.
 */
final class LoginErrorSwitchMap {
    static final int[] cases = new int[LoginErrorCode.INVALID_PHONE_NUMBER];

    static {
        cases[LoginErrorCode.LOGIN - 1] = 1;
        cases[LoginErrorCode.SERVER_ERROR - 1] = 4;
        cases[LoginErrorCode.ACCOUNT_ERROR - 1] = 5;
        cases[LoginErrorCode.VERSION_ERROR - 1] = 11;
        cases[LoginErrorCode.OFFLINE_LIMIT_REACHED - 1] = 8;
        cases[LoginErrorCode.LANGUAGE - 1] = 6;
        cases[LoginErrorCode.RESOURCE_ERROR - 1] = 6;
        cases[LoginErrorCode.VALIDATION - 1] = 2;
        cases[LoginErrorCode.VALIDATE_ERROR - 1] = 2;
        cases[LoginErrorCode.SIGNUP - 1] = 1;
        cases[LoginErrorCode.SIGNUP_ERROR - 1] = 1;
        cases[LoginErrorCode.PUSH_TOKEN - 1] = 6;
        cases[LoginErrorCode.PUSH_ERROR - 1] = 6;
        cases[LoginErrorCode.ADDRESS_BOOK_ERROR - 1] = 6;
        cases[LoginErrorCode.CLIENT_STATUS - 1] = 6;
        cases[LoginErrorCode.POPUP - 1] = 6;
        cases[LoginErrorCode.SIGN_POPUP - 1] = 6;
        cases[LoginErrorCode.REGISTRATION - 1] = 12;
    }

    private LoginErrorSwitchMap() {
    }
}
