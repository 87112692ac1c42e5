/*
 * Parses a login or sign-up answer into the client configuration: its version, entries, options,
 * balance, attributes and some optional account details. The constructor builds nested objects
 * through ConfigEntry, ConfigOption and BalanceResult. A missing required key at any level
 * therefore throws JSONException, and no LoginResult is made. SignupResult and
 * ValidateMobileResult also use the static attributes helper.
 */
package com.ixlator.android.cmms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client configuration that login and sign-up return.
 */
public final class LoginResult {

    private final String requestId;
    private final String clientConfigurationVersion;
    /**
     * These are raw lists. configEntries holds ConfigEntry objects and configOptions holds
     * ConfigOption objects, both in the server's order.
     */
    private final List configEntries = new ArrayList();
    private final List configOptions = new ArrayList();
    private final BalanceResult balance;
    private final Map attributes;
    private final String domainName;
    private final String countryCode;
    private final String carrier;
    private final String language;

    LoginResult(JSONObject json) throws JSONException {
        requestId = json.getString("requestId");
        clientConfigurationVersion = json.getString("clientConfigurationVersion");
        JSONArray entries = json.getJSONArray("configEntries");
        for (int i = 0; i < entries.length(); i++)
            configEntries.add(new ConfigEntry(entries.getJSONObject(i)));
        JSONArray options = json.getJSONArray("configOptions");
        for (int i = 0; i < options.length(); i++)
            configOptions.add(new ConfigOption(options.getJSONObject(i)));
        // The balance key must hold an object. A missing key or any other type throws
        // JSONException.
        balance = new BalanceResult(json.getJSONObject("balance"));
        attributes = attributes(json);
        // These four keys are optional and become null when absent.
        domainName = json.optString("domainName", null);
        countryCode = json.optString("countryCode", null);
        carrier = json.optString("carrier", null);
        language = json.optString("language", null);
    }

    /**
     * The "attributes" object of a response as a map of strings; empty when there is none.
     */
    static Map attributes(JSONObject json) throws JSONException {
        Map map = new HashMap();
        // optJSONObject returns null both when the key is missing and when it holds something
        // other than an object. Either case gives an empty map.
        JSONObject attributes = json.optJSONObject("attributes");
        if (attributes != null)
            for (Iterator keys = attributes.keys(); keys.hasNext();) {
                String key = (String) keys.next();
                // getString turns non-string values into text. For example,
                // {"attributes":{"tries":3}} gives "tries" mapped to "3".
                map.put(key, attributes.getString(key));
            }
        return map;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getClientConfigurationVersion() {
        return clientConfigurationVersion;
    }

    public List getConfigEntries() {
        return configEntries;
    }

    public List getConfigOptions() {
        return configOptions;
    }

    public BalanceResult getBalance() {
        return balance;
    }

    public Map getAttributes() {
        return attributes;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getLanguage() {
        return language;
    }
}
