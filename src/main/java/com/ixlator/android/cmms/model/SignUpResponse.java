package com.ixlator.android.cmms.model;

import java.util.Map;

/**
 * The validation request that a sign-up started, and the server's attributes for it.
 */
public final class SignUpResponse {

    private final String requestId;
    private final Map attributes;

    public SignUpResponse(String requestId, Map attributes) {
        this.requestId = requestId;
        this.attributes = attributes;
    }

    /**
     * True when the server opened no validation request, so no code will come for this number.
     */
    public boolean isVerified() {
        return requestId == null;
    }

    public Map getAttributes() {
        return attributes;
    }
}
