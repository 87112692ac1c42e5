/*
 * Parses the login answer from JSON and can pass it through a Parcel. In the parcel the boolean
 * goes as an int, 1 for true and 0 for false, and both fields are read back in the order they were
 * written: successful first, then keepAliveInterval.
 */
package com.ixlator.android.cmpnsclient.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to login: whether it took the registration, and every how many seconds the
 * app sends its keep-alive.
 */
public final class LoginResponse extends JsonBase implements Parcelable {

    private final boolean successful;
    private final int keepAliveInterval;

    public LoginResponse(JSONObject json) {
        successful = readBoolean(json, "successful");
        keepAliveInterval = readInt(json, "keepAliveInterval");
    }

    LoginResponse(Parcel source) {
        // Any value other than 1 reads as false, so a written 1 restores true and a written 0
        // restores false.
        successful = source.readInt() == 1;
        keepAliveInterval = source.readInt();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("successful", successful);
        json.put("keepAliveInterval", keepAliveInterval);
        return json;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Returned as parsed; no range is checked, so 0 or a negative value passes through unchanged.
     */
    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeInt(successful ? 1 : 0);
        destination.writeInt(keepAliveInterval);
    }

    public static final Parcelable.Creator<LoginResponse> CREATOR = new LoginResponseCreator();
}
