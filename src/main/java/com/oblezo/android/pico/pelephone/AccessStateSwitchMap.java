package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.LoginState;

/**
 * The switch cases of ConnectionPolicy.getCountryAccess's result, which is 1-based: values[access - 1].
 */
public final class AccessStateSwitchMap {

    public static final int[] values = {LoginState.ALLOWED, LoginState.BLOCKED, LoginState.LOCATION_UNAVAILABLE};

    private AccessStateSwitchMap() {
    }
}
