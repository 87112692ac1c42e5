/*
 * Immutable log-off message holding a token and a user name. It serialises as a JSONObject or as a
 * hand-built JSON string.
 */
package com.ixlator.android.cmpnsclient.service;

import com.ixlator.android.cmpnsclient.data.JsonBase;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogOffMessage extends JsonBase
{
    private final String token;
    private final String userName;

    public LogOffMessage(String token, String userName)
    {
        super();

        this.token = token;
        this.userName = userName;
    }

    @Override
    public final JSONObject toJson() throws JSONException
    {
        final JSONObject o = new JSONObject();
        o.put("token", this.token);
        o.put("userName", this.userName);

        return o;
    }

    @Override
	public final String toJsonString()
    {
        // Values are escaped with RegistrationMessage.escape, then every '/' becomes '\/'; for
        // example a userName of "a/b" comes out as "a\/b".
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"token\":\"").append(RegistrationMessage.escape(token)).append("\",");
        sb.append("\"userName\":\"").append(RegistrationMessage.escape(userName)).append("\"");

        sb.append("}");
        return sb.toString().replace("/", "\\/");
    }

    @Override
	public final String toString()
    {
        // Unescaped form meant for logs, not JSON.
        final StringBuilder sb = new StringBuilder();
        sb.append("LogOffMessage");
        sb.append("{token='").append(token).append('\'');
        sb.append(", userName='").append(userName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
