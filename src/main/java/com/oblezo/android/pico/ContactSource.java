/*
 * The contact list a screen shows; each source has its own load and adapter.
 */
package com.oblezo.android.pico;

public enum ContactSource {
    FACEBOOK,
    FAVORITE,
    NATIVE,
    XMPP
}
