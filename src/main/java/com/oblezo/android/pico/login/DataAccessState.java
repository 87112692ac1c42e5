package com.oblezo.android.pico.login;

/**
 * The data connection the app may use, as ConnectionPolicy.getDataAccessState reports it.
 */
public final class DataAccessState {
    public static final int NO_CONNECTION = 0;
    public static final int WIFI_ACTIVE = 1;
    public static final int WIFI_BACKGROUND = 2;
    public static final int MOBILE_ACTIVE = 3;
    public static final int MOBILE_BACKGROUND = 4;
    public static final int OVERRIDDEN = 5;
}
