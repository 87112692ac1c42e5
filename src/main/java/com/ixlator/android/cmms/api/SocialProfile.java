/*
 * Parses the profile object nested in a SocialContactItem. Only id is required; every other field
 * is null when its key is absent.
 */
package com.ixlator.android.cmms.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile of a social contact.
 */
public final class SocialProfile {

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String displayName;
    private final String email;
    private final String phoneNumber;
    private final String photoUrl;

    /**
     * The constructor is package-private, so only classes in com.ixlator.android.cmms.api, such as
     * SocialContactItem, can build a profile.
     */
    SocialProfile(JSONObject json) throws JSONException {
        // A missing id throws JSONException, which also fails the enclosing SocialContactItem and
        // its SocialContactsPage.
        id = json.getString("id");
        firstName = json.optString("firstName", null);
        lastName = json.optString("lastName", null);
        displayName = json.optString("displayName", null);
        email = json.optString("email", null);
        phoneNumber = json.optString("phoneNumber", null);
        photoUrl = json.optString("photoUrl", null);
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
