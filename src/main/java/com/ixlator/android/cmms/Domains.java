/*
 * Parses a server answer into its request id and a list of api.Domain objects, one per element of
 * "domains".
 */
package com.ixlator.android.cmms;

import com.ixlator.android.cmms.api.Domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The domains that this application serves.
 */
public final class Domains {

    private final String requestId;
    private final List domains = new ArrayList();

    Domains(JSONObject json) throws JSONException {
        requestId = json.getString("requestId");
        JSONArray array = json.getJSONArray("domains");
        // Each element must carry name, countryCode and enabled for Domain's constructor. One bad
        // element fails the whole parse.
        for (int i = 0; i < array.length(); i++)
            domains.add(new Domain(array.getJSONObject(i)));
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * @return the domains, as com.ixlator.android.cmms.api.Domain
     */
    public List getDomains() {
        // The list itself is returned, so changes a caller makes to it show in this object.
        return domains;
    }
}
