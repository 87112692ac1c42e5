package com.oblezo.android.pico.genericlogin;

/**
 * The login variant that the build runs, each with its own login screen.
 */
public enum LoginType {
    UPC_CLIENT,
    PEERLESS,
    PELEPHONE_CLIENT,
    GVT_CLIENT,
    PALTEL,
    SBB
}
