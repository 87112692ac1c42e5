package com.oblezo.android.pico;

/**
 * What a call screen shows as the call's status (BaseCallActivity.setCallStatus); each value
 * indexes the call_statuses texts.
 */
final class CallStatus {
    static final int OUTGOING = 1;
    static final int INCOMING = 2;
    static final int CONNECTED = 3;
    static final int PUSH_CONNECTING = 4;
    static final int ENDED = 5;

    private CallStatus() {
    }
}
