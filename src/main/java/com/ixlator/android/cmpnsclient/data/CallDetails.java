/*
 * Carries one reported call in two forms: read from and written to JSON under the keys caller,
 * callId, gmtTime and replaces, and flattened into a Parcel so it can be passed in Intents and
 * Bundles. The parcel constructor must read the four fields in exactly the order writeToParcel
 * writes them (string, string, long, string); changing one side without the other shifts every
 * later field. The no-argument constructor and the setters let code build a call without JSON.
 */
package com.ixlator.android.cmpnsclient.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call that the server reports for the device: caller, call id, its time (GMT, milliseconds)
 * and the id of the call it replaces.
 */
public final class CallDetails extends JsonBase implements Parcelable {

    private String caller;
    private String callId;
    private long gmtTime;
    private String replaces;

    public CallDetails() {
    }

    public CallDetails(JSONObject json) {
        caller = readString(json, "caller");
        callId = readString(json, "callId");
        gmtTime = readLong(json, "gmtTime");
        replaces = readString(json, "replaces");
    }

    /**
     * Package-private, so code outside this package rebuilds a CallDetails from a parcel only
     * through CREATOR.
     */
    CallDetails(Parcel source) {
        caller = source.readString();
        callId = source.readString();
        gmtTime = source.readLong();
        replaces = source.readString();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("caller", caller);
        json.put("callId", callId);
        json.put("gmtTime", gmtTime);
        json.put("replaces", replaces);
        return json;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeString(caller);
        destination.writeString(callId);
        destination.writeLong(gmtTime);
        destination.writeString(replaces);
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public long getGmtTime() {
        return gmtTime;
    }

    public void setGmtTime(long gmtTime) {
        this.gmtTime = gmtTime;
    }

    public String getReplaces() {
        return replaces;
    }

    public void setReplaces(String replaces) {
        this.replaces = replaces;
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds the object from
     * a parcel.
     */
    public static final Parcelable.Creator<CallDetails> CREATOR = new CallDetailsCreator();
}
