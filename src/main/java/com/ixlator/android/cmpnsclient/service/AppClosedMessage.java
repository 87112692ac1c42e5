/*
 * Immutable app-closed notice holding a token, SIP username and domain name. It serialises either
 * as an org.json JSONObject or as a hand-built JSON string.
 */
package com.ixlator.android.cmpnsclient.service;

import com.ixlator.android.cmpnsclient.data.JsonBase;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppClosedMessage extends JsonBase 
{
	
    private final String token;
    private final String sipUsername;
    private final String domainName;

	public AppClosedMessage(String token, String sipUsername, String domainName) 
	{
		super();
		this.token = token;
		this.sipUsername = sipUsername;
		this.domainName = domainName;
	}

	@Override
    public final JSONObject toJson() throws JSONException 
	{
        final JSONObject o = new JSONObject();
        o.put("token", this.token);
        o.put("sipUsername", this.sipUsername);
        o.put("domainName", this.domainName);
        
        return o;
    }
    
    @Override
	public final String toJsonString() 
    {
        // Builds the JSON text by hand, escaping each value with RegistrationMessage.escape so
        // that quotes inside values cannot break the string.
        final StringBuilder sb = new StringBuilder(); 
        sb.append("{");
        sb.append("\"token\":\"").append(RegistrationMessage.escape(token)).append("\",");
        sb.append("\"sipUsername\":\"").append(RegistrationMessage.escape(sipUsername)).append("\",");
        sb.append("\"domainName\":\"").append(RegistrationMessage.escape(domainName)).append("\"");
        
        sb.append("}");
        // Every '/' in the finished text becomes '\/', including slashes inside values; for
        // example a domainName of "a/b" is emitted as "a\/b".
        return sb.toString().replace("/", "\\/");
    }

	@Override
	public final String toString() 
	{
		// Unescaped, readable form for logging; it is not valid JSON.
		final StringBuilder sb = new StringBuilder();
        sb.append("AppClosedMessage");
        sb.append("{token='").append(token).append('\'');
        sb.append(", sipUsername='").append(sipUsername).append('\'');
        sb.append(", domainName='").append(domainName).append('\'');
        sb.append('}');
        return sb.toString();
	}

}
