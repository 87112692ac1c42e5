package com.oblezo.ws.hostlynx.services.integration.client.v2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call: who called, its id, when (GMT, in milliseconds), and the call id that it replaces, if any.
 */
public final class CallInfoDetails {

    private final String caller;
    private final String callId;
    private final long gmtTime;
    private final String replaces;

    CallInfoDetails(JSONObject json) throws JSONException {
        caller = json.getString("caller");
        callId = json.getString("callId");
        gmtTime = json.getLong("gmtTime");
        replaces = json.optString("replaces", null);
    }

    public String getCaller() {
        return caller;
    }

    public String getCallId() {
        return callId;
    }

    public long getGmtTime() {
        return gmtTime;
    }

    public String getReplaces() {
        return replaces;
    }
}
