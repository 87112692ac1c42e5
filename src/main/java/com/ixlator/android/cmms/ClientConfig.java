/*
 * Collects the client's settings into one JSON object when it is constructed. d() returns that
 * object's text, which BaseClient.sendRequest sends as the body of a PUT.
 */
package com.ixlator.android.cmms;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's settings given to CmmsApi.initialize, sent to the server as one JSON object.
 */
final class ClientConfig implements ClientProvider {

    private final JSONObject json = new JSONObject();

    ClientConfig(Context context, String language, int connectTimeout, int readTimeout, int maxRetries,
            String applicationStyle, String pushToken, String userName, boolean autoRetry) {
        try {
            // A null language, applicationStyle, pushToken or userName leaves its key out of the
            // object, because put removes the mapping when the value is null.
            json.put("language", language).put("connectTimeout", connectTimeout).put("readTimeout", readTimeout)
                    .put("maxRetries", maxRetries).put("applicationStyle", applicationStyle)
                    .put("pushToken", pushToken).put("userName", userName).put("autoRetry", autoRetry);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String d() {
        return json.toString();
    }
}
