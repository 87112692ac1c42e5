package com.oblezo.sdp;

/**
 * An SDP body that can't be read.
 */
public class SdpException extends Exception {

    public SdpException(String message) {
        super(message);
    }
}
