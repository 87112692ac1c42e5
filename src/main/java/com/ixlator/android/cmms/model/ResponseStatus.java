package com.ixlator.android.cmms.model;

/**
 * How the server answered a language-file request: NONE with a new file, NOT_MODIFIED when the
 * client's version is current, ERROR otherwise.
 */
public enum ResponseStatus {
    NONE, NOT_MODIFIED, ERROR;

    public static ResponseStatus fromHttpStatus(int status) {
        if (status == 200)
            return NONE;
        return status == 304 ? NOT_MODIFIED : ERROR;
    }
}
