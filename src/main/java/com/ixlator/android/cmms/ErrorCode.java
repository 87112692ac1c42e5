package com.ixlator.android.cmms;

/**
 * Error codes of CmmsException besides the HTTP statuses that the server answers with.
 */
public final class ErrorCode {

    public static final int UNKNOWN = 0;
    /** The request needs a step that has not been taken yet, such as sign-up. */
    public static final int PRECONDITION_FAILED = 412;
    /** No server answered. */
    public static final int NO_CONNECTION = 9999;

    private ErrorCode() {
    }
}
