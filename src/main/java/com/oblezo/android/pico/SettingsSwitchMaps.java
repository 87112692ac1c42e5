package com.oblezo.android.pico;

/**
 * The settings screen's cases by value: appModes by app mode (AppMode, from 1: LOGGED_IN, then
 * ENABLED_ON_MODE_CHANGE) and connectionModes by the connection policy's ordinal (NetworkSelection:
 * NONE, AUTOMATIC, WIFI_ONLY, THIRD_GENARATION_ONLY, BOTH_NETWORKS).
 */
final class SettingsSwitchMaps {

    static final int[] appModes = { 1, 2, 3 };
    static final int[] connectionModes = { 4, 1, 5, 3, 2 };

    private SettingsSwitchMaps() {
    }
}
