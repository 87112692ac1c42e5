package com.oblezo.ws.settings;

/**
 * The legacy SRTP modes of the "com.oblezo.srtp" login attribute ("0", "1", "2").
 */
public final class SrtpMode {

    public static final int DISABLED = 0;
    public static final int OPTIONAL = 1;
    public static final int MANDATORY = 2;

    private SrtpMode() {
    }
}
