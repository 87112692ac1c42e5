/*
 * Implements each server call on top of JsonManager. It builds a URL from the base URL, the path
 * segment "/v1.0/MvpnsRestServlet" and, for some calls, the client and device IDs. It then posts a
 * message object or issues a GET and maps the JSON reply to a result type. create must run first,
 * since it builds the manager and sets the base URL and client ID; the device ID is read once in
 * the constructor. Failures surface as JsonManagerException, except in getCallInfo, which returns
 * null instead.
 */
package com.ixlator.android.cmpnsclient.data;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixlator.android.cmpnsclient.service.AppClosedMessage;
import com.ixlator.android.cmpnsclient.service.LogOffMessage;
import com.ixlator.android.cmpnsclient.service.RegistrationMessage;
import com.ixlator.android.cmpnsclient.util.Logger2;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a CMPNS business logic layer offering an easy to use
 * interface on top of the low-level network objects.
 * </p>
 * In particular, consider that all parameters passed to the methods are valid,
 * thus each different method cares only about composing and sending the
 * request, parsing its response, and handling possible error codes.
 */
final class CmpnsManager extends JsonManager implements CmpnsOperations {

    private static final String TAG = "CmpnsManager";

    private static CmpnsOperations instance;

    /**
     * Private constructor, part of singleton pattern
     */
    private CmpnsManager(Context context) {
        super(context);
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Kept for the manager's lifetime and placed in the getConfiguration and sendValue URLs.
        this.deviceId = telephonyManager.getDeviceId();
    }

    public static CmpnsOperations create(Context context, String host, String clientId) {
        if (context == null) {
            throw new IllegalArgumentException("Must specify a not-null Android Context!");
        }
        if (host == null) {
            throw new IllegalArgumentException("Must specify a not-null host name");
        }
        // Each call builds a new manager, so a username or password set on an earlier one is not
        // carried over.
        instance = new CmpnsManager(context);
        instance.setBaseUrl(host);
        instance.setClientId(clientId);

        return instance;

    }

    @Override
    public LoginResponse login(
            String appKey, String appName, String appVersion, String festivals, String devideModel,
            String deviceOS, String osVersion, String deviceOwner, int clientType,
            String webServiceMode) throws JsonManagerException {
        Logger2.debug(TAG, "--->>> Performing login() CMPNS API");
        final String url = baseUrl + "/v1.0/" + servletName + "/login";
        HttpResponse response = post(new RegistrationMessage(appKey, appName, appVersion,
                festivals, devideModel, deviceOS, osVersion, deviceOwner,
                clientType, webServiceMode), url);
        JSONObject json;
        try {
            // post has already shut the connection down, but postRequest buffered the entity, so
            // it can still be read here. Read or parse failures become JsonManagerException.
            json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (IOException | JSONException e) {
            throw new JsonManagerException("Exception in login execution", e);
        }
        return new LoginResponse(json);
    }

    @Override
    public CmpnsConfiguration getConfiguration() throws JsonManagerException {
        Logger2.debug(TAG, "--->>> Performing getConfiguration() CMPNS API");
        final String url =
                baseUrl + "/v1.0/" + servletName + "/" + clientId + "/" + deviceId
                        + "/getConfiguration";
        // get returns null when the body starts with neither '[' nor '{'. CmpnsConfiguration then
        // reads every field as null or -1, so this method returns null.
        JSONObject json = (JSONObject) get(url);
        CmpnsConfiguration result = new CmpnsConfiguration(json);
        // A null or "-" ip, or a port of -1 (which is also what a missing or non-integer port
        // reads as), is returned to the caller as null rather than as a half-filled object.
        if (result.getIp() == null || result.getIp().equals("-") || result.getPort() == -1) {
            return null;
        }
        return result;
    }

    @Override
    public void sendValue(JsonBase value, String serverUrl) throws JsonManagerException {
        Logger2.debug(TAG, "--->>> Performing sendValue() CMPNS API");
        // Unlike the other calls, the host part comes from serverUrl rather than baseUrl, while
        // the client and device IDs still come from this manager.
        final String url =
                serverUrl + "/v1.0/" + servletName + "/" + clientId + "/" + deviceId + "/sendValue";
        post(value, url);
    }

    @Override
    public void appClosed(String appKey, String appName, String appVersion) throws JsonManagerException {
        Logger2.debug(TAG, "--->>> Performing appClosed() CMPNS API");
        final String url = baseUrl + "/v1.0/" + servletName + "/appClosed";
        AppClosedMessage appClosedMessage = new AppClosedMessage(appKey, appName, appVersion);
        post(appClosedMessage, url);
    }

    @Override
    public CallDetails[] getCallInfo(String appKey, String appName) {
        Logger2.debug(TAG, "--->>> Performing getCallInfo() CMMS API");
        final String url = baseUrl + "/v1.0/" + servletName + "/getCallInfo";
        LogOffMessage logOffMessage = new LogOffMessage(appKey, appName);
        CallDetails[] callDetails = null;
        try {
            HttpResponse response = post(logOffMessage, url);
            HttpEntity respEntity = response.getEntity();
            if (respEntity != null) {
                String entityString = EntityUtils.toString(respEntity, "UTF-8");
                JSONArray json = new JSONArray(entityString);
                Logger2.debug(TAG, "json.length(): " + json.length());
                // The array is allocated before the loop. If element 1 of a three-element reply is
                // not an object, getJSONObject throws and the caller receives {first, null, null}
                // rather than null.
                callDetails = new CallDetails[json.length()];
                for (int i = 0; i < json.length(); i++) {
                    callDetails[i] = new CallDetails(json.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            // Any failure is only printed, including an error status that post turns into
            // JsonManagerException or a missing entity. The method then returns null or the partly
            // filled array.
            e.printStackTrace();
        }
        return callDetails;
    }

    @Override
    public void keepAlive(String appKey, String appName, String appVersion) throws JsonManagerException {
        Logger2.debug(TAG, "--->>> Performing keepAlive() CMPNS API");
        final String url = baseUrl + "/v1.0/" + servletName + "/keepAlive";
        // keepAlive sends the same message type with the same three fields as appClosed; the two
        // differ only in the path segment.
        AppClosedMessage keepAliveMessage = new AppClosedMessage(appKey, appName, appVersion);
        post(keepAliveMessage, url);
    }

    private final String deviceId;

    /**
     * Enum toString yields the constant's name, so every URL built above contains
     * "MvpnsRestServlet".
     */
    private final String servletName = ServletType.MvpnsRestServlet.toString();

}
