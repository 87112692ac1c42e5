package com.oblezo.ws.hostlynx.services.distribution.client.base;

import com.oblezo.android.pico.model.DeviceCredentials;

import org.json.JSONObject;

/**
 * The answer to an authentication: the session token, the customer, and the device's account
 * (its SIP credentials), or why it failed.
 */
public class BAuthenticateResultWrapper {

    private final JSONObject json;

    public BAuthenticateResultWrapper(JSONObject json) {
        this.json = json;
    }

    public OperationFailureReasons getFailureReason() {
        return OperationFailureReasons.of(json);
    }

    public String getToken() {
        return json.optString("token", null);
    }

    public String getCustomerId() {
        return json.optString("customerId", null);
    }

    /** The device's account, or null when the answer carries none. */
    public DeviceCredentials getCredentials() {
        JSONObject c = json.optJSONObject("credentials");
        return c == null ? null : new DeviceCredentials(c);
    }
}
