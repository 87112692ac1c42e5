package com.ixlator.android.cmms.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A domain that the application serves, the country it serves and whether it is open.
 */
public final class Domain {

    private final String name;
    private final String countryCode;
    private final boolean enabled;

    public Domain(JSONObject json) throws JSONException {
        name = json.getString("name");
        countryCode = json.getString("countryCode");
        enabled = json.getBoolean("enabled");
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @return whether users may sign up in this domain now
     */
    public boolean isEnabled() {
        return enabled;
    }
}
