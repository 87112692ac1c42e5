package com.oblezo.android.pico.login;

import com.oblezo.util.net.ConnectionKind;

/**
 * Maps connection kind minus one to switch cases: 1 for Wi-Fi, 2 for mobile, 0 for anything else.
 */
final class ConnectionKindMap {
    static final int[] connectionKindMap = new int[ConnectionKind.values().length];

    static {
        try {
            connectionKindMap[ConnectionKind.WIFI - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            connectionKindMap[ConnectionKind.MOBILE - 1] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
