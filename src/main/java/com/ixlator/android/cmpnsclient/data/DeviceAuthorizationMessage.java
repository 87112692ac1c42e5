/*
 * Builds the JSON object that the device sends about one push: the kind of message passed in goes
 * under "@type", beside the device registration id and the message id. Nothing here reads such an
 * object back.
 */
package com.ixlator.android.cmpnsclient.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the device writes on the push socket about one push, such as its "ack".
 */
public final class DeviceAuthorizationMessage extends JsonBase {

    private final String deviceRegistrationId;
    private final String messageId;
    private final String type;

    public DeviceAuthorizationMessage(String deviceRegistrationId, String messageId, String type) {
        this.deviceRegistrationId = deviceRegistrationId;
        this.messageId = messageId;
        this.type = type;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("@type", type);
        json.put("deviceRegistrationId", deviceRegistrationId);
        json.put("messageId", messageId);
        return json;
    }
}
