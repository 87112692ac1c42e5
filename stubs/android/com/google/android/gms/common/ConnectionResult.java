package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result, which can't be had here: its error code.
 */
public final class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
