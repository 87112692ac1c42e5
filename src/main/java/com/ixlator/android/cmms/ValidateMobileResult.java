package com.ixlator.android.cmms;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The validation request that the server opened for a number; its code is sent to the user.
 */
public final class ValidateMobileResult {

    private final String requestId;
    private final Map attributes;

    ValidateMobileResult(JSONObject json) throws JSONException {
        requestId = json.optString("validationRequestId", null);
        attributes = LoginResult.attributes(json);
    }

    /**
     * @return the validation request id, or null when the server opened none
     */
    public String getRequestId() {
        return requestId;
    }

    public Map getAttributes() {
        return attributes;
    }
}
