package com.oblezo.sip.stack;

/**
 * Failure of the SIP stack: a message that can't be parsed or built, or a transport that can't
 * send or open.
 */
public class TransportException extends Exception {

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
