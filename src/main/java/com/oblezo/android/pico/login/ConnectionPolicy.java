/*
 * Decides whether the app may use the current network and in which mode, reading connectivity
 * through ConfigHelper, operator codes from TelephonyManager, location-derived country codes,
 * preferences and the VoIP policy rules in the login result. Country access runs from
 * getCountryAccess, through resolveMccAccess when no location code is available, into
 * matchVoipRule, which picks the first matching rule and checks it with isRuleAllowed. Home and Go
 * settings limit Wi-Fi to access points whose BSSID begins with a configured prefix. The class
 * keeps no state of its own: each call reads system services and preferences afresh.
 */
package com.oblezo.android.pico.login;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.policy.ACLocationManagerWrapper;
import com.oblezo.android.pico.policy.ConnectionPolicyHelper;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.log.config.ConfigHelper;
import com.oblezo.ws.settings.LoginSettings;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BClientVoipPolicyRule;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

import java.util.List;

public final class ConnectionPolicy {
    /**
     * Connected type 0 yields MOBILE and type 1 yields WIFI; any other type, or no connection at
     * all, yields NO_NETWORK.
     */
    public static int getNetworkType() {
        int lc;
        ConnectivityManager manager = (ConnectivityManager) AppContext.get().getSystemService("connectivity");
        if (ConfigHelper.isConnected(manager)) {
            switch (ConfigHelper.getNetworkType(manager)) {
                case 0:
                    lc = com.oblezo.android.pico.login.LoginStatus.MOBILE;
                    break;
                case 1:
                    lc = com.oblezo.android.pico.login.LoginStatus.WIFI;
                    break;
                default:
                    lc = com.oblezo.android.pico.login.LoginStatus.NO_NETWORK;
                    break;
            }
        } else {
            lc = com.oblezo.android.pico.login.LoginStatus.NO_NETWORK;
        }
        return lc;
    }

    private static int resolveMccAccess(String mcc) {
        // A non-empty operator code replaces the supplied MCC; otherwise the supplied value stays,
        // which is null from getCountryAccess with location off, or "NOT_FOUND" when location gave
        // no code.
        String simMcc = getSimMcc();
        if (simMcc == null || simMcc.equals("")) {
            LogUtils.logDebug("ConnectionManager", "MCC not found - use supplied MCC: " + mcc);
        } else {
            mcc = simMcc;
        }
        String mnc = "";
        String networkOperator = ((TelephonyManager) AppContext.get().getSystemService("phone")).getNetworkOperator();
        // The MNC is everything after the three-digit MCC, so an operator code of "310260" gives
        // MCC "310" and MNC "260"; shorter codes leave the MNC empty.
        if (networkOperator != null && networkOperator.length() >= 4) {
            mnc = networkOperator.substring(3);
        }
        return matchVoipRule(mcc, mnc) ? com.oblezo.android.pico.login.LoginState.ALLOWED : com.oblezo.android.pico.login.LoginState.BLOCKED;
    }

    /**
     * A missed last call short-circuits to OVERRIDDEN before connectivity is checked; otherwise
     * being logged in, or force, makes Wi-Fi or mobile ACTIVE, and without either it is
     * BACKGROUND.
     */
    public static int getDataAccessState(boolean force) {
        int state;
        if (PhoneCommands.lastCallMissed) {
            return DataAccessState.OVERRIDDEN;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.get().getSystemService("connectivity");
        // The kind's ordinal indexes the table. Kinds with no entry hold 0 and fall to
        // NO_CONNECTION.
        switch (ConnectionKindMap.connectionKindMap[ConfigHelper.getConnectionKind(connectivityManager).ordinal()]) {
            case 1:
                if (PhoneCommands.isLoggedIn() || force) {
                    return DataAccessState.WIFI_ACTIVE;
                }
                state = DataAccessState.WIFI_BACKGROUND;
                break;
            case 2:
                if (PhoneCommands.isLoggedIn() || force) {
                    return DataAccessState.MOBILE_ACTIVE;
                }
                state = DataAccessState.MOBILE_BACKGROUND;
                break;
            default:
                state = DataAccessState.NO_CONNECTION;
                break;
        }
        return state;
    }

    // Denies when the rule disables the active network type (1 = Wi-Fi, 0 = mobile data).
    private static boolean isRuleAllowed(int networkType, int wifi, int mobileData) {
        // On Wi-Fi (type 1) with wifi 0 the first clause fails, and on mobile (type 0) with
        // mobileData 0 the second fails, so only these give false; another type, such as 7, is
        // always allowed.
        if ((networkType != 1 || wifi != 0) && (networkType != 0 || mobileData != 0)) {
            return true;
        }
        return false;
    }

    /**
     * With the Home and Go preference off every network passes. The prefix comes from login
     * settings, then from a string resource, and an empty prefix lets everything through.
     * Otherwise only Wi-Fi passes, and only when the BSSID starts with the prefix, ignoring case;
     * mobile data is refused.
     */
    public static boolean isWifiMacAllowed(ConnectivityManager connectivityManager) {
        if (!Prefs.getBoolean(PrefKey.HOME_AND_GO_ENABLED)) {
            return true;
        }
        LoginSettings.getInstance();
        String homeAndGoMacAddress = LoginSettings.getHomeAndGoMacAddress();
        if (homeAndGoMacAddress == null || homeAndGoMacAddress.equals("")) {
            homeAndGoMacAddress = AppContext.get().getString(StringIds.homeAndGoMac);
        }
        if (homeAndGoMacAddress == null || homeAndGoMacAddress.equals("")) {
            LogUtils.logDebug("ConnectionManager", "connection changed isNetworkAllowed: true");
            return true;
        } else if (ConfigHelper.getNetworkType(connectivityManager) == 1) {
            String bssid = ((WifiManager) AppContext.get().getSystemService("wifi")).getConnectionInfo().getBSSID();
            LogUtils.logDebug("ConnectionManager", "Current MAC address: " + bssid);
            if (bssid != null && bssid.toLowerCase().startsWith(homeAndGoMacAddress.toLowerCase())) {
                LogUtils.logDebug("ConnectionManager", "connection changed isNetworkAllowed: true");
                return true;
            }
            LogUtils.logDebug("ConnectionManager", "connection changed isNetworkAllowed: false");
            return false;
        } else {
            LogUtils.logDebug("ConnectionManager", "connection changed isNetworkAllowed: false");
            return false;
        }
    }

    /** The login has Home and Go on: the app may only work on the access points of its MAC prefix. */
    public static boolean isMacCheckEnabled() {
        return LoginSettings.isHomeAndGoEnabled();
    }

    /** The access point's MAC address (a BSSID) starts with the login's Home and Go prefix. */
    public static boolean isAllowedAddress(String address) {
        String prefix = LoginSettings.getHomeAndGoMacAddress();
        // A null address or a null prefix means not allowed; the match ignores case, so "AA:BB"
        // matches "aa:bb:cc:dd:ee:ff".
        return address != null && prefix != null && address.toLowerCase().startsWith(prefix.toLowerCase());
    }

    /**
     * With no connection nothing is allowed. Mobile is refused only for WIFI_ONLY and Wi-Fi only
     * for THIRD_GENARATION_ONLY, so NONE, AUTOMATIC and BOTH_NETWORKS pass on either, and other
     * network types are refused.
     */
    public static boolean isNetworkSelectionAllowed(NetworkSelection networkSelection) {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.get().getSystemService("connectivity");
        if (!ConfigHelper.isConnected(connectivityManager)) {
            return false;
        }
        switch (ConfigHelper.getNetworkType(connectivityManager)) {
            case 0:
                return networkSelection != NetworkSelection.WIFI_ONLY;
            case 1:
                if (networkSelection != NetworkSelection.THIRD_GENARATION_ONLY) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * With no login result, account or rule list, and also with no active network, access is
     * allowed. Rules are scanned in order and the first match decides through isRuleAllowed: MCC
     * "*" matches any country, otherwise the MCC must be equal and the rule's MNC must be "*" or
     * equal. If nothing matches, access is allowed.
     */
    private static boolean matchVoipRule(String mcc, String mnc) {
        BCombinedLoginResultWrapper wrapper = LoginManager.getLoginResult();
        if (wrapper == null || wrapper.getAcc() == null || wrapper.getAcc().getVpr() == null) {
            return true;
        }
        if (!(mcc == null || mnc == null || mnc.equals(""))) {
            mcc.equals("");
        }
        LogUtils.logDebug("ConnectionManager", "------------------------------");
        LogUtils.logDebug("ConnectionManager", "network mcc = " + mcc);
        LogUtils.logDebug("ConnectionManager", "network mnc = " + mnc);
        LogUtils.logDebug("ConnectionManager", "------------------------------");
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.get().getSystemService("connectivity");
        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
            return true;
        }
        int networkType = ConfigHelper.getNetworkType(connectivityManager);
        // Counts rules for the log output only.
        int i = 1;
        // For example, with rule mcc "234", mnc "*", wifi 0 and a network MCC of "234" on Wi-Fi,
        // the first rule matches and the result is false; a later rule cannot reverse it.
        for (BClientVoipPolicyRule bClientVoipPolicyRule : (List<BClientVoipPolicyRule>) wrapper.getAcc().getVpr()) {
            LogUtils.logDebug("ConnectionManager", "------------- rule: " + i + "-----------------");
            LogUtils.logDebug("ConnectionManager", "rule mcc = " + bClientVoipPolicyRule.getMcc());
            LogUtils.logDebug("ConnectionManager", "rule mnc = " + bClientVoipPolicyRule.getMnc());
            LogUtils.logDebug("ConnectionManager", "rule wifi  = " + bClientVoipPolicyRule.getWifi());
            LogUtils.logDebug("ConnectionManager", "rule mobile = " + bClientVoipPolicyRule.getMobileData());
            LogUtils.logDebug("ConnectionManager", "------------------------------");
            i++;
            if (bClientVoipPolicyRule.getMcc() != null) {
                if (bClientVoipPolicyRule.getMcc().equals("*")) {
                    return isRuleAllowed(networkType, bClientVoipPolicyRule.getWifi(), bClientVoipPolicyRule.getMobileData());
                } else if (bClientVoipPolicyRule.getMcc().equals(mcc) && bClientVoipPolicyRule.getMnc() != null) {
                    if (bClientVoipPolicyRule.getMnc().equals("*")) {
                        return isRuleAllowed(networkType, bClientVoipPolicyRule.getWifi(), bClientVoipPolicyRule.getMobileData());
                    } else if (bClientVoipPolicyRule.getMnc().equals(mnc)) {
                        return isRuleAllowed(networkType, bClientVoipPolicyRule.getWifi(), bClientVoipPolicyRule.getMobileData());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Being logged in takes priority over the mode-change preference.
     */
    public static int getAppMode() {
        if (PhoneCommands.isLoggedIn()) {
            return AppMode.LOGGED_IN;
        }
        if (Prefs.getBoolean(PrefKey.ENABLE_APPLICATION_ON_MODE_CHANGE)) {
            return AppMode.ENABLED_ON_MODE_CHANGE;
        }
        return AppMode.DISABLED;
    }

    /**
     * When location MCC is on, disabled location gives LOCATION_UNAVAILABLE; current picks a fresh
     * reading, otherwise the last known one. A null code falls back to the operator MCC,
     * "NO_COUNTRY_FOUND" is allowed outright, and any other code is matched with MNC "*", so only
     * rules whose MCC or MNC is "*" can match on that path. With the flag off, the operator MCC
     * alone is used.
     */
    public static int getCountryAccess(boolean current) {
        if (FeatureFlags.isResourceTrue(StringIds.locationMccEnabled)) {
            ACLocationManagerWrapper.getInstance();
            if (!ACLocationManagerWrapper.isLocationEnabled()) {
                return com.oblezo.android.pico.login.LoginState.LOCATION_UNAVAILABLE;
            }
            String mcc;
            if (current) {
                ACLocationManagerWrapper.getInstance();
                mcc = ACLocationManagerWrapper.readMccExternal();
            } else {
                ACLocationManagerWrapper.getInstance();
                mcc = ACLocationManagerWrapper.getLastKnownMcc();
            }
            if (mcc == null) {
                LogUtils.logDebug("ConnectionManager", "Mcc is null - checking SIM Mcc");
                return resolveMccAccess("NOT_FOUND");
            } else if ("NO_COUNTRY_FOUND".equals(mcc)) {
                return com.oblezo.android.pico.login.LoginState.ALLOWED;
            } else {
                if (matchVoipRule(mcc, "*")) {
                    return com.oblezo.android.pico.login.LoginState.ALLOWED;
                }
                return com.oblezo.android.pico.login.LoginState.BLOCKED;
            }
        }
        return resolveMccAccess((String) null);
    }

    public static boolean isNetworkSelectionEnabled() {
        NetworkSelection localConnectionPolicy = AppPrefs.getLocalConnectionPolicy();
        // True only when the helper reports user control and a stored local choice exists other
        // than NONE.
        if (ConnectionPolicyHelper.isUserControlled() && localConnectionPolicy != null && localConnectionPolicy != NetworkSelection.NONE) {
            return true;
        }
        return false;
    }

    public static String getSimMcc() {
        // Takes the first three characters of the network operator code; a null or
        // shorter-than-four code yields "" rather than null, which resolveMccAccess treats as not
        // found.
        String networkOperator = ((TelephonyManager) AppContext.get().getSystemService("phone")).getNetworkOperator();
        return (networkOperator == null || networkOperator.length() < 4) ? "" : networkOperator.substring(0, 3);
    }

    public static int getDefaultCountryAccess() {
        // Uses the last known location MCC instead of a fresh reading.
        return getCountryAccess(false);
    }

    /**
     * Without a stored home MCC every country counts as home. The network MCC comes from the last
     * known location when enabled, else from the operator code, and must equal the stored value
     * exactly.
     */
    public static boolean isHomeCountry() {
        String homeMcc = Prefs.getString(PrefKey.HOME_COUNTRY_MCC);
        LogUtils.logDebug("BBB", "homeMcc from prefs = " + homeMcc);
        String networkMcc = null;
        if (FeatureFlags.isResourceTrue(StringIds.locationMccEnabled)) {
            ACLocationManagerWrapper.getInstance();
            networkMcc = ACLocationManagerWrapper.getLastKnownMcc();
        }
        if (networkMcc == null) {
            networkMcc = getSimMcc();
        }
        LogUtils.logDebug("BBB", "homeMcc from network = " + networkMcc);
        if (homeMcc == null || homeMcc.equals(networkMcc)) {
            return true;
        }
        return false;
    }
}
