/*
 * Parses a social contact: a required nested profile, the network and the contact's id on it,
 * optional status and location text, and two timestamps. The profile is built through
 * SocialProfile's package-private constructor, which this class can call because both classes are
 * in the api package.
 */
package com.ixlator.android.cmms.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact that a social network gives the account, with its profile.
 */
public final class SocialContactItem {

    private final SocialProfile profile;
    private final String network;
    private final String networkId;
    private final String status;
    private final String statusMessage;
    private final String location;
    private final String address;
    private final String jid;
    private final long created;
    private final long updated;

    public SocialContactItem(JSONObject json) throws JSONException {
        // profile must be a JSON object. A missing key or any other type throws JSONException.
        profile = new SocialProfile(json.getJSONObject("profile"));
        network = json.getString("network");
        networkId = json.getString("networkId");
        // Optional text fields become null when absent.
        status = json.optString("status", null);
        statusMessage = json.optString("statusMessage", null);
        location = json.optString("location", null);
        address = json.optString("address", null);
        jid = json.optString("jid", null);
        // optLong returns 0 when the key is missing or not a number, so a value of 0 cannot be
        // told apart from an absent time.
        created = json.optLong("created");
        updated = json.optLong("updated");
    }

    public SocialProfile getProfile() {
        return profile;
    }

    public String getNetwork() {
        return network;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getJid() {
        return jid;
    }

    public long getCreated() {
        return created;
    }

    public long getUpdated() {
        return updated;
    }
}
