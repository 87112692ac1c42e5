package com.oblezo.android.pico.prefs;

/**
 * The string keys that the notifications read, under the PrefKey they stand for.
 */
public final class StringPrefKey {

	public static final PrefKey XMPP_DOMAIN = PrefKey.XMPP_DOMAIN;
	public static final PrefKey XMPP_LOCAL_USERNAME = PrefKey.XMPP_LOCAL_USERNAME;

	private StringPrefKey() {
	}
}
