package com.oblezo.android.pico.login;

/**
 * The network that ConnectionPolicy.getNetworkType reports, and SUCCESS, the outcome that the GVT
 * login flow reports to its listener.
 */
public final class LoginStatus {
    public static final int NO_NETWORK = 0;
    public static final int MOBILE = 1;
    public static final int WIFI = 2;
    public static final int SUCCESS = 3;
}
