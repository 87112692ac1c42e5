/*
 * Parses one element of a sign-up answer's "clientInfos" array. SignupResult builds one ClientInfo
 * per element.
 */
package com.ixlator.android.cmms;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client program that the account may use, and where to get it.
 */
public final class ClientInfo {

    private final String id;
    private final String name;
    private final String type;
    private final String version;
    private final String url;
    private final String status;

    ClientInfo(JSONObject json) throws JSONException {
        // id, name, type and version must be present, or getString throws JSONException. A missing
        // url or status becomes null, so getUrl returns null when the server gives no download
        // address.
        id = json.getString("id");
        name = json.getString("name");
        type = json.getString("type");
        version = json.getString("version");
        url = json.optString("url", null);
        status = json.optString("status", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }
}
