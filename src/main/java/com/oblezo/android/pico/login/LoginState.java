package com.oblezo.android.pico.login;

/**
 * Whether VoIP is allowed in the current country, as ConnectionPolicy.getCountryAccess tells it.
 */
public final class LoginState {
    public static final int ALLOWED = 1;
    public static final int BLOCKED = 2;
    public static final int LOCATION_UNAVAILABLE = 3;
}
