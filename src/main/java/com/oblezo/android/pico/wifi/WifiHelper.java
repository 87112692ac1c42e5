/*
 * Static Wi-Fi helpers: one classifies a saved network by its key management, the other finds the
 * saved configuration that matches the current connection through the platform WifiManager. They
 * share no state.
 */
package com.oblezo.android.pico.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.oblezo.android.infra.AppContext;

import java.util.List;

public final class WifiHelper {

  /**
   * Returns 2 for WPA-PSK, 3 for WPA-EAP or 802.1X, 1 for WEP and 0 for an open network.
   */
  public static int getSecurityType(WifiConfiguration config) {
    // Checks run in priority order: a config allowing both WPA_PSK and WPA_EAP returns 2, and WEP
    // is considered only when no WPA bit is set.
    boolean isWPA = config.allowedKeyManagement.get(KeyMgmt.WPA_PSK);
    boolean isWEP = false;

    int secType;

    if (isWPA) {
      secType = 2;
    } else {
      isWPA = config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
          || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X);

      if (isWPA) {
        secType = 3;
      } else {
        // Only the first WEP key slot is tested, so a key stored only in a later slot gives 0.
        isWEP = config.wepKeys[0] != null;

        if (isWEP) {
          secType = 1;
        } else {
          secType = 0;
        }
      }
    }

    return secType;
  }
    
  /**
   * Returns the configured network the device is currently connected to, or null.
   */
  public static WifiConfiguration getCurrentConfiguration() {
    WifiManager wifiManager = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);    
    WifiInfo info = wifiManager.getConnectionInfo();
    WifiConfiguration currConfig = null;
      
    // A null or empty list, or no entry whose networkId equals the current one, returns null; the
    // first match wins.
    List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
    if (configList != null) {
      if (configList != null && configList.size() > 0) {
        for (WifiConfiguration config : configList) {
          if (config != null && config.networkId == info.getNetworkId()) {
            currConfig = config;
            break;
          }
        }
      }
    }
    
    return currConfig;
  }
}
