package com.oblezo.android.pico.login;

import com.oblezo.log.config.ConnectionKind;

/**
 * Maps a connection kind's ordinal to switch cases: 1 for Wi-Fi, 2 for mobile, 0 for anything else.
 */
final class ConnectionKindMap {
    static final int[] connectionKindMap = new int[ConnectionKind.values().length];

    static {
        try {
            connectionKindMap[ConnectionKind.WIFI.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            connectionKindMap[ConnectionKind.MOBILE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
