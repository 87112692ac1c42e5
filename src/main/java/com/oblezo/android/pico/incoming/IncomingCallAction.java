package com.oblezo.android.pico.incoming;

/**
 * What is done with a ringing call: answered, answered with video, or rejected; the remote-device
 * popup sends it, and the ringing screen carries it out.
 */
public enum IncomingCallAction {
    ACCEPT,
    REJECT,
    ACCEPT_WITH_VIDEO
}
