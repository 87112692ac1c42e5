package com.oblezo.android.pico.login;

/**
 * What ConnectionPolicy.getAppMode reports: logged in, enabled again on a network change, or
 * disabled. MOBILE_DATA is the mode in which calls wait for mobile data.
 */
public final class AppMode {
    public static final int DISABLED = 0;
    public static final int LOGGED_IN = 1;
    public static final int ENABLED_ON_MODE_CHANGE = 2;
    public static final int MOBILE_DATA = 3;
}
