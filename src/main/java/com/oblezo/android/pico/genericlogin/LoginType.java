package com.oblezo.android.pico.genericlogin;

/**
 * The operator login that the app is built for (the login_type resource).
 */
public enum LoginType {
    UPC_CLIENT,
    PELEPHONE_CLIENT,
    PEERLESS,
    GVT_CLIENT
}
