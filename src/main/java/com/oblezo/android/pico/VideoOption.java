package com.oblezo.android.pico;

/**
 * Video in the current call: not offered, offered with the user's camera off, or on.
 */
public enum VideoOption {
    OPTION_DISABLED,
    OPTION_ENABLED_USER_DISABLED,
    OPTION_ENABLED_USER_ENABLED
}
