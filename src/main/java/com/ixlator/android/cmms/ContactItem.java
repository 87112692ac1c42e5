/*
 * Parses one element of SignupResult's "contactItems" array into a name and a value. Either one
 * missing throws JSONException.
 */
package com.ixlator.android.cmms;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact detail of a new account, by name.
 */
public final class ContactItem {

    private final String name;
    private final String value;

    ContactItem(JSONObject json) throws JSONException {
        name = json.getString("name");
        value = json.getString("value");
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
