/*
 * Numbers the login screens' error kinds from 1 to 22 with no gaps. LoginErrorSwitchMap sizes its
 * array by the last code and reads each code at code - 1.
 */
package com.oblezo.android.pico.login;

/**
 * The login screens' error kinds, as BaseCmmsLoginActivity.showError takes them (1-based: the
 * error switch map reads cases[code - 1]).
 */
public final class LoginErrorCode {
    /**
     * Codes start at 1, so a code of 0 would read index -1 in the switch map.
     */
    public static final int LOGIN = 1;
    public static final int SERVER_ERROR = 2;
    public static final int ACCOUNT_ERROR = 3;
    public static final int VERSION_ERROR = 4;
    public static final int OFFLINE_LIMIT_REACHED = 5;
    public static final int LANGUAGE = 6;
    public static final int RESOURCE_ERROR = 7;
    public static final int VALIDATION = 8;
    public static final int VALIDATE_ERROR = 9;
    public static final int SIGNUP = 10;
    public static final int SIGNUP_ERROR = 11;
    public static final int PUSH_TOKEN = 12;
    public static final int PUSH_ERROR = 13;
    public static final int ADDRESS_BOOK_ERROR = 14;
    public static final int CLIENT_STATUS = 15;
    public static final int POPUP = 16;
    public static final int SIGN_POPUP = 17;
    public static final int REGISTRATION = 18;
    /**
     * EMPTY_INPUT through INVALID_PHONE_NUMBER get no entry in the switch map, so they read 0
     * there.
     */
    public static final int EMPTY_INPUT = 19;
    public static final int FIELDS_ARE_EMPTY = 20;
    public static final int INVALID_PHONE = 21;
    /**
     * Must stay the highest code, since the switch map's array length is this value.
     */
    public static final int INVALID_PHONE_NUMBER = 22;

    private LoginErrorCode() {
    }
}
