/*
 * Static helpers over Prefs for values the app reads and writes as a unit: per-key UPC flags,
 * timestamps and intervals stored under a suffix, call and network policy enums kept as ints, and
 * the details of a push call. Enum settings go through their getValue and fromValue conversions,
 * so the stored ints depend on those mappings. It also reads the server host from resources and
 * the current Wi-Fi access point from WifiManager.
 */
package com.oblezo.android.pico.prefs;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.c2dm.PushData;
import com.oblezo.android.pico.login.NetworkSelection;
import com.oblezo.log.LogUtils;

public final class AppPrefs {
	  
  /** The host of the web service that the UPC login reaches (the hostlynx_url resource). */
  public static String getServerHost() {
     // Uri.getHost gives null when the resource URL has no host part.
     return android.net.Uri.parse(AppContext.getContext().getString(StringIds.hostlynx_url)).getHost();
  }

  public static boolean isSipConfigured() {
     String sip_username = Prefs.getString(PrefKey.SIP_USERNAME);
     // A null SIP username and an empty one both count as not configured.
     return !(sip_username == null || sip_username.equals(""));
  }

  /**
   * keyName is appended to the UPC_UUID key name, so each keyName keeps its own value; a null
   * keyName writes the plain key.
   */
  public static void setUpcUuid(String keyName, String uuid) {
	  Prefs.setString(PrefKey.UPC_UUID, keyName, uuid);
  }
  
  public static void setUpcActivate(String keyName, boolean upcActivate) {
	  Prefs.setBoolean(PrefKey.UPC_ACTIVATE,
			  keyName, upcActivate);
  }

  public static void setUpcAppInitialMessageInterval(String keyName, int interval) {
	  Prefs.setInt(PrefKey.UPC_APP_INITIAL_MESSAGE_INTERVAL, keyName, interval);
  }

  public static void setUpcAppRatingMessage(String keyName, long timestamp) {
	  Prefs.setLong(PrefKey.UPC_APP_RATING_MESSAGE, keyName, timestamp);
  }

  public static void setCallInterception(CallInterceptMode mode) {
	  // Only mode.getValue() persists, and getCallInterception rebuilds the mode from it, so
	  // changing those values changes the meaning of earlier saves.
	  Prefs.setInt(PrefKey.CALL_INTERCEPTION, mode.getValue());
  }

  public static void setLocalConnectionPolicy(NetworkSelection type) {
	  Prefs.setInt(PrefKey.LOCAL_CONNECTION_POLICY, type.getValue());
  }
  public static void disableAfterPushCallMode() {
	    LogUtils.logDebug("Prefs", "setAfterPushCall: false");
	    Prefs.setBoolean(PrefKey.AFTER_PUSH_CALL_MODE, false);
	  }
  
  public static void setUpcTermsAccepted(String keyName, boolean accepted) {
  	Prefs.setBoolean(PrefKey.UPC_T_AND_C, keyName, accepted);
  }

public static void setUpcAppSecondaryMessageInterval(String keyName, int interval) {
	Prefs.setInt(PrefKey.UPC_APP_SECONDERY_MESSAGE_INTERVAL, keyName, interval);
}
  
  public static CallInterceptMode getCallInterception() {
     // With nothing stored, Prefs returns the key's default int, and with a type mismatch it
     // returns -1; either value goes to fromValue as it is.
     return CallInterceptMode.fromValue(Prefs.getInt(PrefKey.CALL_INTERCEPTION)); 
  }

  public static void setUpcWifiDisclaimerMessage(String keyName, boolean shown) {
	  Prefs.setBoolean(PrefKey.UPC_WIFI_DISCLAIMER_MESSAGE, keyName, shown);	  
  }
  
  /** The MAC address (BSSID) of the Wi-Fi access point in use, or null off Wi-Fi. */
  public static String getNetworkId() {
    WifiManager wifi = (WifiManager) AppContext.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    // Either the manager or the connection info may be null, and the null is returned rather than
    // thrown.
    WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
    return info == null ? null : info.getBSSID();
  }

  public static PushData buildPushCallInfo() {
	    PushData result = new PushData();
	    // Each field comes from its own PUSH_MODE_* key; a string that was never stored comes back
	    // as that key's default.
	    result.setCallId(Prefs.getString(PrefKey.PUSH_MODE_CALL_ID));
	    result.setCallerNumber(Prefs.getString(PrefKey.PUSH_MODE_CALLER_ID));
	    result.setFrom(Prefs.getString(PrefKey.PUSH_MODE_FROM));
	    result.setTo(Prefs.getString(PrefKey.PUSH_MODE_TO));
	    result.setSipHost(Prefs.getString(PrefKey.PUSH_MODE_SIP_HOST));
	    result.setSipPort(Prefs.getString(PrefKey.PUSH_MODE_SIP_PORT));
	    result.setTransportType(Prefs.getString(PrefKey.PUSH_MODE_TRNASPORT_TYPE));
	    result.setExpiresAt(Prefs.getLong(PrefKey.PUSH_TIMESTAMP));
	    // Building the info also sets PUSH_MODE_CALL to true, so this call writes as well as
	    // reads.
	    Prefs.setBoolean(PrefKey.PUSH_MODE_CALL, true);
	    return result;
	  }
  
  public static int getOfflineModeMaxCounter() {
	     // default value is taken from resources
	      int defaltVal = 0;
	      try {
	    	  // The resource text is parsed first; if it is not a number, the fallback stays 0 and
	    	  // the stack trace is printed.
	    	  defaltVal = Integer.valueOf(AppContext.get().getString(StringIds.offline_mode_max_counter));
	      } catch (NumberFormatException ex) {
	        ex.printStackTrace();
	      }
	      // A stored value replaces the resource value unless it is -1, which is read as unset.
	      // For example, stored 5 gives 5, and stored -1 with the resource "3" gives 3.
	      // Prefs.getInt also returns -1 when the key's type is not INT.
	      int result = Prefs.getInt(PrefKey.UPC_OFFLINE_MODE_MAX_COUNTER);
	      if (result != -1) {
	          defaltVal = result;
	      }
	      return defaltVal;
   }
  
  public static NetworkSelection getLocalConnectionPolicy() {
	  return NetworkSelection.fromValue(Prefs.getInt(PrefKey.LOCAL_CONNECTION_POLICY));
  }
  

}
