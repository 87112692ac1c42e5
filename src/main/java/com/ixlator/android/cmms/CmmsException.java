package com.ixlator.android.cmms;

/**
 * A failed CMMS request. The error code is the HTTP status of the server's answer, or one of
 * ErrorCode's values.
 */
public class CmmsException extends RuntimeException {

    private final int errorCode;

    public CmmsException(String message) {
        this(message, ErrorCode.UNKNOWN);
    }

    public CmmsException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Keeps the code of a CmmsException cause.
     */
    public CmmsException(String message, Throwable cause) {
        super(message, cause);
        errorCode = cause instanceof CmmsException ? ((CmmsException) cause).errorCode : ErrorCode.UNKNOWN;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
