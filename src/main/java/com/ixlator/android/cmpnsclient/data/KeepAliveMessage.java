/*
 * Wraps one device registration id and turns it into a JSON object whose "@type" field is "ka";
 * toString prints the id for logs.
 */
package com.ixlator.android.cmpnsclient.data;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeepAliveMessage extends JsonBase implements JsonSerializable
{
	private final String deviceRegistrationId;

	public KeepAliveMessage(final String deviceRegistrationId)
	{
		this.deviceRegistrationId = deviceRegistrationId;
	}

	@Override
	public JSONObject toJson() throws JSONException
	{
		final JSONObject obj = new JSONObject();
		obj.put("@type", "ka");
		// A null id goes to JSONObject.put, which removes the key rather than storing a null
		// value.
		obj.put("deviceRegistrationId", deviceRegistrationId);
		return obj;
	}

	@Override
	public String toString()
	{
		final StringBuilder str = new StringBuilder();
		str.append("KeepAliveMessage{");
		str.append("deviceRegistrationId='").append(deviceRegistrationId).append('\'');
		str.append('}');
		return str.toString();
	}
}
