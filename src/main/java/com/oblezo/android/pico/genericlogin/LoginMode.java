package com.oblezo.android.pico.genericlogin;

/**
 * How the current session was logged in, kept in LoginManager.loginMode.
 */
public enum LoginMode {
    UNCONFIGURED,
    DISCONNECTED,
    LOCAL,
    OFFLINE,
    SILENT,
    PUSH,
    PROVIDER,
    CMMS,
    LOGGED_IN
}
