package com.ixlator.android.cmpnsclient.data;

import android.content.Context;

import com.ixlator.android.cmpnsclient.CmpnsPreferences;
import com.ixlator.android.cmpnsclient.util.Logger2;
import com.oblezo.ws.settings.LanguageResourceClient;
import com.oblezo.ws.hostlynx.services.integration.client.v2.CallInfoDetails;
import com.oblezo.ws.hostlynx.services.integration.client.v2.CallInfoResultWrapper;

/**
 * Utility class to make CMPNS API calls, everything is static for easy
 * access.
 * There is only one ongoing session, thus everything is static for
 * simplicity of use.
 * Caution,, all methods are blocking.
 */
public final class CmpnsApi {

    /**
     * Initializes the CMPNS manager instance with the specified hosting
     * server.
     * 
     * @param ctx
     *            the application Android {@link Context}
     * @param host
     *            the base URL of the CMPNS server
     * @param clientId
     *            the CMPNS instance client ID
     * @param appKey
     *            the application key, must not be null
     */
    public static void init(Context ctx, String host, String clientId, String appKey) {
        // Must run before every other call here except getCallInfoWithContext. The others use
        // manager directly and throw NullPointerException until it is set. Calling init again
        // replaces the manager and drops its credentials. clientId may be null.
        if (ctx == null || host == null || appKey == null) {
            throw new IllegalArgumentException("Invalid null argument passed to init");
        }
        manager = CmpnsManager.create(ctx, host, clientId);
        context = ctx;
        key = appKey;
    }

    /**
     * Posts the given value to the sendValue API of the specified server,
     * authenticating with the given credentials.
     */
    public static void sendValue(JsonBase value, String login, String password, String serverUrl)
            throws JsonManagerException {
        // The credentials stay on the shared manager and apply to every later request, not only
        // this one.
        manager.setUsername(login);
        manager.setPassword(password);
        manager.sendValue(value, serverUrl);
    }

    public static void appClosed(String appKey, String appName, String appVersion) throws JsonManagerException {
        manager.appClosed(appKey, appName, appVersion);
    }

    public static void keepAlive(String appKey, String appName, String appVersion) throws JsonManagerException {
        manager.keepAlive(appKey, appName, appVersion);
    }

    public static LoginResponse login(String appKey, String appName, String appVersion, String festivals,
            String devideModel, String deviceOS, String osVersion, String deviceOwner, int clientType,
            String webServiceMode) throws JsonManagerException {
        return manager.login(
                appKey, appName, appVersion, festivals, devideModel, deviceOS, osVersion, deviceOwner, clientType,
                webServiceMode);
    }

    public static CmpnsConfiguration getConfiguration() throws JsonManagerException {
        return manager.getConfiguration();
    }

    /**
     * Uses the context stored by init or setContext.
     */
    public static CallDetails[] getCallInfo(String versus, String versus2) {
        return getCallInfoWithContext(context, versus, versus2);
    }

    /**
     * With the web service enabled, the data comes from LanguageResourceClient. Any exception
     * while copying it is printed and swallowed, which leaves ret null or with null slots.
     * Otherwise the manager is asked, and null is returned if init has not run.
     */
    public static CallDetails[] getCallInfoWithContext(Context ctx, String versus, String versus2) {
        CallDetails[] ret = null;
        CmpnsPreferences mvPreferences = new CmpnsPreferences(ctx);
        if (mvPreferences.getConfiguration().isVerifyCertificate()) {
            CallInfoResultWrapper results = LanguageResourceClient.getCallInfo(ctx, versus, versus2);
            try {
                ret = new CallDetails[results.getCallInfo().size()];
                for (int i=0; i < ret.length; i++) {
                    CallInfoDetails details = (CallInfoDetails) results.getCallInfo().get(i);
                    ret[i] = new CallDetails();
                    ret[i].setCaller(details.getCaller());
                    ret[i].setCallId(details.getCallId());
                    ret[i].setGmtTime(details.getGmtTime());
                    ret[i].setReplaces(details.getReplaces());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }            
        } else {
            if (manager != null) {
                ret = manager.getCallInfo(versus, versus2);
            } else {
                Logger2.debug(TAG, "cmpnsManager is null");
            }
        }
        return ret;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    private static final String TAG = "CmpnsApi";

    private static CmpnsOperations manager;
    private static Context context;
    private static String key;

}
