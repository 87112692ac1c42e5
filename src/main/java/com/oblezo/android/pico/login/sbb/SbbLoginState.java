package com.oblezo.android.pico.login.sbb;

/**
 * The step of the SBB login that the app resumes at; stored by ordinal (TypedPrefKey.SBB_LOGIN_STATE).
 */
public enum SbbLoginState {
	SPLASH, DOMAIN_SELECTION, COUNTRY_SELECTION, LANGAUGE_SELECTION, VALIDATE, TC, SIGNUP
}
