package com.oblezo.ws.hostlynx.services.distribution.client.base;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The result of a combined login from the HostLynx distribution service, as the JSON object that
 * the service sends. Its "attributes" object holds the named settings, each value a string; "cc"
 * holds the call rules and "acc" the advanced client configuration.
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
