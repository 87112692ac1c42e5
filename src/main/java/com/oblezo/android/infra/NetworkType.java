package com.oblezo.android.infra;

/**
 * The kind of the device's active network.
 */
public enum NetworkType {
    NONE,
    WIFI,
    MOBILE
}
