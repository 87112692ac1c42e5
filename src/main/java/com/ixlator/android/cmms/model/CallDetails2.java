package com.ixlator.android.cmms.model;

import org.json.JSONObject;

/**
 * A popup that the user must accept: its text, and whether it has been accepted (signed).
 */
public final class CallDetails2 {

    public final boolean accepted;
    public final String message;

    public CallDetails2(JSONObject json) {
        accepted = json.optBoolean("accepted");
        message = json.optString("message", null);
    }
}
