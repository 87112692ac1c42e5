/*
 * Holds the connection settings the server returns: an address, a port, an auth token and a
 * keepalive interval. They are read once from a JSONObject and never change afterwards. toJson
 * writes the same four keys back, so a configuration can round-trip through JSON.
 */
package com.ixlator.android.cmpnsclient.data;

import org.json.JSONException;
import org.json.JSONObject;

public final class CmpnsConfiguration extends JsonBase {

    private final String ip;
    private final int port;
    private final String authToken;
    private final int keepaliveInterval;

    /**
     * Missing or mistyped keys do not throw. Strings become null and ints become -1, so a null
     * json yields null, -1, null, -1. CmpnsManager reports a null ip or a port of -1 to its caller
     * as no configuration.
     */
    public CmpnsConfiguration(JSONObject json) {
        ip = readString(json, "ip");
        port = readInt(json, "port");
        authToken = readString(json, "authToken");
        keepaliveInterval = readInt(json, "keepaliveInterval");
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ip", this.ip);
        json.put("port", this.port);
        json.put("authToken", this.authToken);
        json.put("keepaliveInterval", this.keepaliveInterval);
        return json;
    }

    public final String getIp() {
        return ip;
    }

    public final int getPort() {
        return port;
    }

    public final String getAuthToken() {
        return authToken;
    }

    public final int getKeepaliveInterval() {
        return keepaliveInterval;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CmpnsConfiguration");
        sb.append("{ip='").append(ip).append('\'');
        sb.append(", port=").append(port);
        sb.append(", keepaliveInterval=").append(keepaliveInterval);
        sb.append(", authToken='").append(authToken).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
