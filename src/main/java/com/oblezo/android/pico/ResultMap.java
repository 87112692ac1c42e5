package com.oblezo.android.pico;

/**
 * The cases of the country check by its result (LoginState, from 1: ALLOWED, BLOCKED,
 * LOCATION_UNAVAILABLE).
 */
final class ResultMap {

    static final int[] countryAccessCases = { 1, 2, 3 };

    private ResultMap() {
    }
}
