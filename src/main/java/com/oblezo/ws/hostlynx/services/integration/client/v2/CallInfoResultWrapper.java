package com.oblezo.ws.hostlynx.services.integration.client.v2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls that a push token announced, as the server's "callInfo" list; empty when the answer
 * had no body.
 */
public final class CallInfoResultWrapper {

    private final List callInfo = new ArrayList();

    /**
     * An answer that reports no calls.
     */
    public CallInfoResultWrapper() {
    }

    public CallInfoResultWrapper(JSONObject json) throws JSONException {
        JSONArray array = json == null ? new JSONArray() : json.getJSONArray("callInfo");
        for (int i = 0; i < array.length(); i++)
            callInfo.add(new CallInfoDetails(array.getJSONObject(i)));
    }

    /**
     * @return the calls, as CallInfoDetails
     */
    public List getCallInfo() {
        return callInfo;
    }
}
