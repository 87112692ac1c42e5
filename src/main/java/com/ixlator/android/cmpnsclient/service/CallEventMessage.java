/*
 * Builds a call-event message holding a type and a call id, either as a JSONObject or as a
 * hand-built JSON string. The string form reuses RegistrationMessage.escape for both values.
 */
package com.ixlator.android.cmpnsclient.service;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixlator.android.cmpnsclient.data.JsonBase;

public final class CallEventMessage
  extends JsonBase
{
  private final String callId;
  private final String type;

  public CallEventMessage(String type, String callId)
  {
    this.type = type;
    this.callId = callId;
  }

  /**
   * JSONObject.put drops the key when its value is null, so a null type or callId is simply left
   * out here.
   */
  @Override
  public final JSONObject toJson()
    throws JSONException
  {
    JSONObject jsonobject = new JSONObject();
    jsonobject.put("type", type);
    jsonobject.put("callId", callId);
    return jsonobject;
  }

  @Override
  public final String toJsonString()
  {
    // Values go in between quotes with '"', '\' and control characters escaped, and '/' becomes '\/' as in RegistrationMessage.
    StringBuilder stringbuilder = new StringBuilder();
    stringbuilder.append("{");
    stringbuilder.append("\"type\":\"").append(RegistrationMessage.escape(type)).append("\",");
    stringbuilder.append("\"callId\":\"").append(RegistrationMessage.escape(callId)).append("\"");
    stringbuilder.append("}");
    // The replace runs after escaping, so a value "a/b" is written as "a\/b", which JSON readers
    // decode back to "a/b".
    return stringbuilder.toString().replace("/", "\\/");
  }

  @Override
  public final String toString()
  {
    // For logs only, with raw unescaped values.
    StringBuilder stringbuilder = new StringBuilder();
    stringbuilder.append("CmpnsMessage");
    stringbuilder.append("{type='").append(type).append('\'');
    stringbuilder.append(", callId='").append(callId).append('\'');
    stringbuilder.append('}');
    return stringbuilder.toString();
  }
}
