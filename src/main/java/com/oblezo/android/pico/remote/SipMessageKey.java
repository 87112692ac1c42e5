package com.oblezo.android.pico.remote;

/**
 * The headers of a SIP MESSAGE between this device and the remote one: the call's video mode,
 * the caller's number, and the action taken on it.
 */
public enum SipMessageKey {
    REMOTE_SIP_MESSAGE_REQUEST_TYPE,
    REMOTE_SIP_MESSAGE_PHONE_NUMBER,
    REMOTE_SIP_MESSAGE_RESPONSE_TYPE
}
