package com.oblezo.android.pico.intentservice;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.intentservice.WakefulIntentService;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.PhApp;
import com.oblezo.android.pico.StringIds;
import com.ixlator.android.cmpnsclient.service.MissedCallSync;
import com.oblezo.android.pico.genericlogin.LoginMode;
import com.oblezo.android.pico.language.LanguageManager;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.policy.ConnectionPolicyHelper;
import com.oblezo.log.LogUtils;
import com.oblezo.log.config.ConfigHelper;
import com.oblezo.ws.settings.LoginSettings;
import com.oblezo.ws.hostlynx.services.distribution.DistributionEnums;

import java.util.ArrayList;

/**
 * Handles connectivity changes and triggers the login if a connection is available.
 */
public class ConnectivityService extends WakefulIntentService {

    private static ArrayList dialogs = new ArrayList();

    /**
     * The name is passed to the WakefulIntentService superclass.
     */
    public ConnectivityService() {
        super("ConnectivityService");
    }

    /**
     * Drops the session in this order: login state back to 0, logged-in flag cleared, then logout
     * requested.
     */
    private static void resetSessionState() {
        PhoneCommands.handleLoginState(0);
    	PhoneCommands.setLoggedIn(false);
        PhoneCommands.logout();
    }

    /**
     * Public static method to check if the current network connection is allowed - depends on connection type and connection policy
     *
     * @param connectivityManager
     * @return true if connection is allowed, false otherwise
     */
    public static boolean isConnectionAllowed(ConnectivityManager connectivityManager) {
        // Starts false, so no connection, a null policy name or any connection type other than
        // mobile or Wi-Fi all report not allowed.
        boolean connectionAllowed = false;

        checkWifiLoss(connectivityManager);

        LogUtils.logDebug("ConnectivityService", "Nr of closeDialog dialogs: " + dialogs.size());

        for (Object object : dialogs) {
            LogUtils.logDebug("ConnectivityService", "closeDialog");
        }

        if (ConfigHelper.isConnected(connectivityManager)) {
            String connectionPolicy = ConnectionPolicyHelper.getPolicyName();
            if (connectionPolicy != null) {
                // valueOf throws IllegalArgumentException if the stored name matches no
                // DistributionEnums.ConnectionPolicy constant.
                DistributionEnums.ConnectionPolicy policy = DistributionEnums.ConnectionPolicy.valueOf(ConnectionPolicyHelper.getPolicyName());

                switch (ConfigHelper.getNetworkType(connectivityManager)) {
                    // Mobile data is allowed under every policy except WIFI_ONLY.
                    case ConnectivityManager.TYPE_MOBILE:
                        if (policy != DistributionEnums.ConnectionPolicy.WIFI_ONLY) {
                            connectionAllowed = true;
                        }
                        break;
                    // Wi-Fi is allowed only under WIFI_ONLY or USER_CONTROLLED; any other policy
                    // rejects it.
                    case ConnectivityManager.TYPE_WIFI:
                        if (policy == DistributionEnums.ConnectionPolicy.WIFI_ONLY || policy == DistributionEnums.ConnectionPolicy.USER_CONTROLLED) {
                            connectionAllowed = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return connectionAllowed;
    }

    /**
     * Acts only when the WIFI_LOSS_POPUP string is not "0", the device is no longer on Wi-Fi (no
     * manager, no active network, not connected, or another type) and the stored connection type
     * was Wi-Fi. Always returns false.
     */
    private static boolean checkWifiLoss(ConnectivityManager connectivityManager) {
        LogUtils.logDebug("ConnectivityService", "chack for wifi loss");
        if ("0".equals(AppContext.getContext().getString(StringIds.WIFI_LOSS_POPUP))) {
            LogUtils.logDebug("ConnectivityService", "no need to display wifi loss popup");
        } else if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null || !ConfigHelper.isConnected(connectivityManager) || connectivityManager.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI) {
            if (Prefs.getInt(PrefKey.CONNECTION_TYPE) == ConnectivityManager.TYPE_WIFI) {
                LogUtils.logDebug("ConnectivityService", "Nr of createWifiLossDialog dialogs: " + dialogs.size());
                for (Object object : dialogs) {
                }
            }
        }
        return false;
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService("connectivity");
        boolean connectionAvailable = ConfigHelper.isConnected(connectivityManager);

        LoginSettings.getInstance();
        if (!LoginSettings.isCallHandoverEnabled()) {
            // hang up on connection change
            PhoneCommands.hangupAll();
        }
        PhoneCommands.lastCallMissed = false;

        // reset login state while connection is changed
        LogUtils.logDebug("ConnectivityService", "connection changed state: " + connectionAvailable);
        // Login state is reset on every connectivity change, before the new connection is judged.
        PhoneCommands.handleLoginState(0);
        if (!connectionAvailable) {
            // Must run before CONNECTION_TYPE is overwritten with -1, because it compares the
            // stored type with Wi-Fi to detect that a Wi-Fi link was lost.
            checkWifiLoss(connectivityManager);
            // if no connection available
            Prefs.setInt(PrefKey.CONNECTION_TYPE, -1);
        } else {
            // connection available, check policy for connection type

            // get language from backend
            LanguageManager.getInstance().updateLanguage();

            // With network selection enabled, the stored local policy decides instead of
            // isConnectionAllowed. This branch also returns after the reset, so no login is
            // started on a network the local policy forbids.
            if (ConnectionPolicy.isNetworkSelectionEnabled()) {
                if (!ConnectionPolicy.isNetworkSelectionAllowed(AppPrefs.getLocalConnectionPolicy())) {

                    // if connection is incorrect -> reset app state and logout
                    int connectiontype = ConfigHelper
                            .getNetworkType(connectivityManager);
                    Prefs.setInt(PrefKey.CONNECTION_TYPE, connectiontype);
                    resetSessionState();
                    return;
                }
            } else {

                if (!isConnectionAllowed(connectivityManager)) {

                    // if connection is incorrect -> reset app state and logout
                    int connectiontype = ConfigHelper.getNetworkType(connectivityManager);
                    Prefs.setInt(PrefKey.CONNECTION_TYPE, connectiontype);
                    resetSessionState();
                    // Stops here so no login is started on a connection the policy rejects.
                    return;
                }

            }
            // An unconfigured app only refreshes feature flags. No login is started and the stored
            // connection type is left unchanged.
            if (LoginManager.loginMode == LoginMode.UNCONFIGURED) {
                Prefs.setBoolean(PrefKey.APP_OPEN, false);

                FeatureFlags.restartApp();
            } else {

                // The type is stored before login starts, so a later wifi-loss check can see that
                // the last link was Wi-Fi.
                int connectionType = ConfigHelper.getNetworkType(connectivityManager);
                Prefs.setInt(PrefKey.CONNECTION_TYPE, connectionType);
                // the transport that a lost network cleared is set up for the current one
                PhApp.reinitNetwork(this);
                LoginManager.startLogin();

                if (FeatureFlags.isResourceTrue(StringIds.MISSED_CALL_FEATURE)) {
                    MissedCallSync.checkMissedCallSync(AppContext.getContext());
                }

                if (FeatureFlags.isResourceTrue(StringIds.CMMS_FEATURE)) {
                    Thread t = new Thread(new ContactItem(this));
                    t.start();
                }
            }
        }
    }
}
