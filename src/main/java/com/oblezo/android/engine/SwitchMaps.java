package com.oblezo.android.engine;

import com.oblezo.android.pico.login.LoginStatus;

/**
 * The case of PhoneCommands.setCodecsForCms for each network of ConnectionPolicy.getNetworkType:
 * 1 no network, 2 Wi-Fi, 3 mobile data.
 */
final class SwitchMaps {
    static final int[] connectionTypes = new int[3];

    static {
        connectionTypes[LoginStatus.NO_NETWORK] = 1;
        connectionTypes[LoginStatus.WIFI] = 2;
        connectionTypes[LoginStatus.MOBILE] = 3;
    }

    private SwitchMaps() {
    }
}
