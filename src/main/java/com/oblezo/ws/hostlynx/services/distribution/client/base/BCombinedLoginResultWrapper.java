package com.oblezo.ws.hostlynx.services.distribution.client.base;

import org.json.JSONObject;

/**
 * The result of a combined login from the HostLynx distribution service, as the JSON object that
 * the service sends. Its "attributes" object holds the named settings, each value a string.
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
}
