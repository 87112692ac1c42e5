/*
 * Parses one element of the "configEntries" array that LoginResult reads. LoginResult adds the
 * entries in the server's order.
 */
package com.ixlator.android.cmms;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One setting of the client configuration.
 */
public final class ConfigEntry {

    private final String id;
    private final String name;
    private final String value;
    private final String type;
    private final String description;
    private final String defaultValue;

    ConfigEntry(JSONObject json) throws JSONException {
        // id, name and value are required, and a missing one throws JSONException. getString
        // returns a non-string value as text, so a numeric value of 30 is stored as "30".
        id = json.getString("id");
        name = json.getString("name");
        value = json.getString("value");
        // Optional keys fall back to null, not to an empty string.
        type = json.optString("type", null);
        description = json.optString("description", null);
        defaultValue = json.optString("defaultValue", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
