package com.oblezo.android.engine;

/**
 * The state of one call as the phone engine keeps it in its CallInfo; 0 is no state yet.
 */
public final class CallState {
    public static final int OUTGOING = 1;
    public static final int INCOMING = 2;
    public static final int CONNECTED = 3;
    public static final int TRANSFERRING = 4;

    private CallState() {
    }
}
