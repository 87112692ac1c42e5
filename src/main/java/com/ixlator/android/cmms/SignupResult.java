/*
 * Parses the answer to a confirmed sign-up into the new account's id and credentials, its contact
 * details, the client programs it may use and a full client configuration. The nested
 * "configBundle" object is parsed as a LoginResult, so it must carry every key LoginResult
 * requires.
 */
package com.ixlator.android.cmms;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account that a confirmed sign-up creates, with its first client configuration.
 */
public final class SignupResult {

    private final String requestId;
    private final String accountId;
    private final String userName;
    private final String password;
    private final List contactItems = new ArrayList();
    private final List clientInfos = new ArrayList();
    private final LoginResult configBundle;
    private final Map attributes;

    SignupResult(JSONObject json) throws JSONException {
        // requestId, accountId, userName and password are all required. A missing one throws
        // JSONException before any list is read.
        requestId = json.getString("requestId");
        accountId = json.getString("accountId");
        userName = json.getString("userName");
        password = json.getString("password");
        JSONArray contacts = json.getJSONArray("contactItems");
        for (int i = 0; i < contacts.length(); i++)
            contactItems.add(new ContactItem(contacts.getJSONObject(i)));
        JSONArray clients = json.getJSONArray("clientInfos");
        for (int i = 0; i < clients.length(); i++)
            clientInfos.add(new ClientInfo(clients.getJSONObject(i)));
        configBundle = new LoginResult(json.getJSONObject("configBundle"));
        // These attributes come from this answer's top level. The configBundle's own attributes
        // stay in its LoginResult.
        attributes = LoginResult.attributes(json);
    }

    public String getRequestId() {
        return requestId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The password is kept as a plain String for the life of this object.
     */
    public String getPassword() {
        return password;
    }

    public List getContactItems() {
        return contactItems;
    }

    public List getClientInfos() {
        return clientInfos;
    }

    public LoginResult getConfigBundle() {
        return configBundle;
    }

    public Map getAttributes() {
        return attributes;
    }
}
