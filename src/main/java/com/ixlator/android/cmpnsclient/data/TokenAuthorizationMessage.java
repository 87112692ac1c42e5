package com.ixlator.android.cmpnsclient.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's "login" on the push socket: the encrypted auth token of the server's configuration
 * and the device registration id that the pushes go to.
 */
public final class TokenAuthorizationMessage extends JsonBase {

    private final String token;
    private final String deviceRegistrationId;
    private final String type;

    public TokenAuthorizationMessage(String token, String deviceRegistrationId, String type) {
        this.token = token;
        this.deviceRegistrationId = deviceRegistrationId;
        this.type = type;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("@type", type);
        json.put("token", token);
        json.put("deviceRegistrationId", deviceRegistrationId);
        return json;
    }
}
