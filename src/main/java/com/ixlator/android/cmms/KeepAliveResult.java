/*
 * Parses a keep-alive answer into its request id, two update flags and an optional address for the
 * update.
 */
package com.ixlator.android.cmms;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a keep-alive: whether a newer client configuration is to be fetched, and where.
 */
public final class KeepAliveResult {

    private final String requestId;
    private final boolean updateAvailable;
    private final boolean updateMandatory;
    private final String updateUrl;

    KeepAliveResult(JSONObject json) throws JSONException {
        requestId = json.getString("requestId");
        // Both flags are required, and getBoolean throws JSONException when one is missing. A
        // missing updateUrl becomes null.
        updateAvailable = json.getBoolean("updateAvailable");
        updateMandatory = json.getBoolean("updateMandatory");
        updateUrl = json.optString("updateUrl", null);
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isUpdateMandatory() {
        return updateMandatory;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
