/*
 * Parses one element of LoginResult's "configOptions" array into a key and a value. Both are
 * required, and a missing one throws JSONException.
 */
package com.ixlator.android.cmms;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A key and value of the client configuration's options.
 */
public final class ConfigOption {

    private final String key;
    private final String value;

    ConfigOption(JSONObject json) throws JSONException {
        key = json.getString("key");
        value = json.getString("value");
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
