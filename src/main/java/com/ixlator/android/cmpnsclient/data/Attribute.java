/*
 * Reads one name/value pair from JSON through JsonBase.readString and writes the same two keys
 * back in toJson, so a parsed attribute turns back into the same JSON fields.
 */
package com.ixlator.android.cmpnsclient.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One name and value of a push message's attributes.
 */
public final class Attribute extends JsonBase {

    private final String name;
    private final String value;

    public Attribute(JSONObject json) {
        name = readString(json, "name");
        value = readString(json, "value");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("value", value);
        return json;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints the pair as name=value, for example "a=b"; a null part prints as "null".
        return name + "=" + value;
    }
}
