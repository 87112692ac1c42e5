/*
 * Carries registration data (app name, OS version, token, SIP credentials, domain, softswitch
 * address and port, transport type). It renders them either as a JSONObject or as a hand-built
 * JSON string. Its escape helper is shared with CallEventMessage.
 */
package com.ixlator.android.cmpnsclient.service;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixlator.android.cmpnsclient.data.JsonBase;

public final class RegistrationMessage
  extends JsonBase
{
  private final String appName;
  private final String domainName;
  private final String osVersion;
  private final String sipAuthname;
  private final String sipPassword;
  private final String sipSoftswitchAddress;
  private final int    sipSoftswitchPort;
  private final String sipUsername;
  private final String token;
  private final String transportType;
  
  public RegistrationMessage(String appName, String osVersion, String token, String sipUsername, String sipAuthname, String sipPassword, String domainName, String sipSoftswitchAddress, int sipSoftswitchPort, String transportType) {
    this.appName = appName;
    this.osVersion = osVersion;
    this.token = token;
    this.sipUsername = sipUsername;
    this.sipAuthname = sipAuthname;
    this.sipPassword = sipPassword;
    this.domainName = domainName;
    this.sipSoftswitchAddress = sipSoftswitchAddress;
    this.sipSoftswitchPort = sipSoftswitchPort;
    this.transportType = transportType;
  }
  
  @Override
  public final JSONObject toJson()
    throws JSONException
  {
    JSONObject ret = new JSONObject();
    ret.put("appName", appName);
    ret.put("osVersion", osVersion);
    ret.put("token", token);
    ret.put("sipUsername", sipUsername);
    ret.put("sipAuthname", sipAuthname);
    ret.put("sipPassword", sipPassword);
    ret.put("domainName", domainName);
    ret.put("sipSoftswitchAddress", sipSoftswitchAddress);
    // The port is stored as a JSON number rather than a string.
    ret.put("sipSoftswitchPort", sipSoftswitchPort);
    ret.put("transportType", transportType);
    return ret;
  }
  
  @Override
  public final String toJsonString()
  {
    // Values go in between quotes with JSON string escaping. Only the port is written unquoted, as a
    // JSON number.
    StringBuilder buf = new StringBuilder();
    buf.append("{");
    buf.append("\"appName\":\"").append(escape(appName)).append("\",");
    buf.append("\"osVersion\":\"").append(escape(osVersion)).append("\",");
    buf.append("\"token\":\"").append(escape(token)).append("\",");
    buf.append("\"sipUsername\":\"").append(escape(sipUsername)).append("\",");
    buf.append("\"sipAuthname\":\"").append(escape(sipAuthname)).append("\",");
    buf.append("\"sipPassword\":\"").append(escape(sipPassword)).append("\",");
    buf.append("\"domainName\":\"").append(escape(domainName)).append("\",");
    buf.append("\"sipSoftswitchAddress\":\"").append(escape(sipSoftswitchAddress)).append("\",");
    buf.append("\"sipSoftswitchPort\":").append(sipSoftswitchPort).append(",");
    buf.append("\"transportType\":\"").append(transportType).append("\"");
    buf.append("}");
    // Runs after escaping, so every '/' in any value, including the token and password, goes out
    // as '\/'.
    return buf.toString().replace("/", "\\/");
  }

  static String escape(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder out = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"' || c == '\\') {
        out.append('\\').append(c);
      } else if (c < 0x20) {
        out.append(String.format("\\u%04x", (int) c));
      } else {
        out.append(c);
      }
    }
    return out.toString();
  }
}
