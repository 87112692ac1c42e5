package com.oblezo.ws.hostlynx.services.distribution.client.base;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The result of a combined login from the HostLynx distribution service, as the JSON object that
 * the service sends. Its "attributes" object holds the named settings, each value a string; "cc"
 * holds the call rules, "acc" the advanced client configuration and "uiu" the content pages; the
 * failure reason and the offered client update stand at the top level.
 */
public class BCombinedLoginResultWrapper {

    private final JSONObject json;

    public BCombinedLoginResultWrapper(JSONObject json) {
        this.json = json;
    }

    /** The named attribute, or null when the result has no such attribute. */
    public String getAttribute(String name) {
        JSONObject attributes = json.optJSONObject("attributes");
        if (attributes == null || !attributes.has(name) || attributes.isNull(name)) {
            return null;
        }
        return attributes.optString(name);
    }

    /** The call rules, or null when the result has none. */
    public BSimplifiedBasicClientConfiguration getCc() {
        return part("cc", BSimplifiedBasicClientConfiguration.class);
    }

    /** The advanced client configuration, or null when the result has none. */
    public BAdvancedClientConfiguration getAcc() {
        return part("acc", BAdvancedClientConfiguration.class);
    }

    /** The user-interface update (content pages), or null when the result has none. */
    public BUiInfoUpdate getUiu() {
        return part("uiu", BUiInfoUpdate.class);
    }

    /** Why the login failed; NONE for a good result. */
    public OperationFailureReasons getFr() {
        return OperationFailureReasons.of(json);
    }

    /** Whether a newer client version is available (ua), and whether it is a critical update (cu). */
    public boolean isUa() {
        return json.optBoolean("ua");
    }

    public boolean isCu() {
        return json.optBoolean("cu");
    }

    /** The update's download address (ul) and version (uvfi), or null. */
    public String getUl() {
        return json.optString("ul", null);
    }

    public String getUvfi() {
        return json.optString("uvfi", null);
    }

    private <T> T part(String name, Class<T> type) {
        JSONObject part = json.optJSONObject(name);
        return part == null ? null : new Gson().fromJson(part.toString(), type);
    }

    /** The result as the JSON text that the service sent. */
    @Override
    public String toString() {
        return json.toString();
    }
}
