/*
 * Parses one element of the "items" array in AddressBookSyncResult into a contact's number and the
 * server user name it belongs to.
 */
package com.ixlator.android.cmms;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An uploaded contact's number that belongs to a user of the server.
 */
final class CallSearchItem {

    private final String id;
    private final String name;
    private final String number;
    private final String type;
    private final String userName;
    private final String domain;
    private final String status;
    private final String label;

    CallSearchItem(JSONObject json) throws JSONException {
        // id, number and userName are required, and getString throws JSONException when one is
        // missing. name, type, domain, status and label fall back to null, so their getters may
        // return null.
        id = json.getString("id");
        name = json.optString("name", null);
        number = json.getString("number");
        type = json.optString("type", null);
        userName = json.getString("userName");
        domain = json.optString("domain", null);
        status = json.optString("status", null);
        label = json.optString("label", null);
    }

    /**
     * The getters are package-private, so only code in com.ixlator.android.cmms reads these
     * values.
     */
    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getNumber() {
        return number;
    }

    String getType() {
        return type;
    }

    String getUserName() {
        return userName;
    }

    String getDomain() {
        return domain;
    }

    String getStatus() {
        return status;
    }

    String getLabel() {
        return label;
    }
}
