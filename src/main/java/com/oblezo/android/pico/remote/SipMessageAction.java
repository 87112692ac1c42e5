package com.oblezo.android.pico.remote;

/**
 * The REMOTE_SIP_MESSAGE_TYPE of a SIP MESSAGE between this device and the remote one: a ringing
 * call passed to it, or its answer to one.
 */
public enum SipMessageAction {
    REMOTE_SIP_MESSAGE_INCOMING_REQUEST_ACTION,
    REMOTE_SIP_MESSAGE_INCOMING_RESPONSE_ACTION
}
