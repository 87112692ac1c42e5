/*
 * Wraps the private SharedPreferences file "cmpns" with typed getters and setters for the push
 * client's saved state. Each setter opens its own editor and calls commit(), so each call stores
 * exactly one key and finishes writing before it returns. The service configuration is written
 * into a Parcel, marshalled to bytes and saved as unwrapped Base64; getConfiguration runs these
 * steps in reverse. When a key is missing, each getter returns a fixed default: null for strings,
 * -1 for the pid and the gap, and 0 for the last sync.
 */
package com.ixlator.android.cmpnsclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import com.ixlator.android.cmpnsclient.service.AndroidVersion;
import com.ixlator.android.cmpnsclient.service.C2DMServiceConfiguration;

/**
 * What the push client keeps between runs, in one SharedPreferences file: the service
 * configuration (its parcel, in Base64), the device registration id, the process id of the last
 * init, the located push server and the missed-call sync state.
 */
public final class CmpnsPreferences {

    private static final String CONFIGURATION = "CONFIGURATION";
    private static final String DEVICE_REGISTRATION_ID = "DEVICE_REGISTRATION_ID";
    private static final String PID = "PID";
    private static final String STATUS_URL = "STATUS_URL";
    private static final String MODE = "MODE";
    private static final String PUSH_SERVER_HOST = "PUSH_SERVER_HOST";
    private static final String PUSH_SERVER_PORT = "PUSH_SERVER_PORT";
    private static final String SIP_USER_NAME = "SIP_USER_NAME";
    private static final String MIN_MISSED_CALL_DURATION_GAP = "MIN_MISSED_CALL_DURATION_GAP";
    private static final String LAST_MISSED_CALL_SYNC = "LAST_MISSED_CALL_SYNC";

    private final SharedPreferences preferences;

    public CmpnsPreferences(Context context) {
        // Any context of the app that opens the same file name reads and writes the same stored
        // values.
        preferences = context.getSharedPreferences("cmpns", Context.MODE_PRIVATE);
    }

    /**
     * Null until a configuration is saved.
     */
    public C2DMServiceConfiguration getConfiguration() {
        String text = preferences.getString(CONFIGURATION, null);
        if (text == null) {
            return null;
        }
        byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            // unmarshall leaves the read position at the end of the data, so the position is reset
            // to 0 before the CREATOR reads the fields back in the order writeToParcel wrote them.
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return C2DMServiceConfiguration.CREATOR.createFromParcel(parcel);
        } finally {
            // recycle runs only after createFromParcel has returned its object, so the returned
            // configuration no longer needs the parcel.
            parcel.recycle();
        }
    }

    public void saveConfiguration(C2DMServiceConfiguration configuration) {
        Parcel parcel = Parcel.obtain();
        try {
            // Flag 0 asks for a plain write; getConfiguration must read the bytes back through
            // C2DMServiceConfiguration.CREATOR, in this same field order.
            configuration.writeToParcel(parcel, 0);
            putString(CONFIGURATION, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        } finally {
            parcel.recycle();
        }
    }

    public String getDeviceRegistrationId() {
        return preferences.getString(DEVICE_REGISTRATION_ID, null);
    }

    public void setDeviceRegistrationId(String deviceRegistrationId) {
        putString(DEVICE_REGISTRATION_ID, deviceRegistrationId);
    }

    public long getPid() {
        // -1 means no pid was saved yet.
        return preferences.getLong(PID, -1L);
    }

    public void setPid(long pid) {
        preferences.edit().putLong(PID, pid).commit();
    }

    public String getStatusUrl() {
        return preferences.getString(STATUS_URL, null);
    }

    public void setStatusUrl(String statusUrl) {
        putString(STATUS_URL, statusUrl);
    }

    /**
     * Null until a push server was located.
     */
    public AndroidVersion getMode() {
        String mode = preferences.getString(MODE, null);
        // AndroidVersion.valueOf throws IllegalArgumentException when the stored text matches no
        // constant of the enum.
        return mode == null ? null : AndroidVersion.valueOf(mode);
    }

    public void setMode(AndroidVersion mode) {
        // A null mode is written as a null string, which the editor treats as removing the key, so
        // getMode returns null again afterwards.
        putString(MODE, mode == null ? null : mode.name());
    }

    public void setPushServerHost(String host) {
        putString(PUSH_SERVER_HOST, host);
    }

    public void setPushServerPort(int port) {
        preferences.edit().putInt(PUSH_SERVER_PORT, port).commit();
    }

    public String getSipUserName() {
        return preferences.getString(SIP_USER_NAME, null);
    }

    public void setSipUserName(String userName) {
        putString(SIP_USER_NAME, userName);
    }

    /**
     * Seconds; -1 when none was set.
     */
    public int getMinMissedCallDurationGap() {
        return preferences.getInt(MIN_MISSED_CALL_DURATION_GAP, -1);
    }

    public void setMinMissedCallDurationGap(int seconds) {
        preferences.edit().putInt(MIN_MISSED_CALL_DURATION_GAP, seconds).commit();
    }

    /**
     * Milliseconds since the epoch; 0 before the first sync.
     */
    public long getLastMissedCallSync() {
        return preferences.getLong(LAST_MISSED_CALL_SYNC, 0L);
    }

    public void setLastMissedCallSync(long time) {
        preferences.edit().putLong(LAST_MISSED_CALL_SYNC, time).commit();
    }

    /**
     * Takes the raw key text, which must exactly match a stored name such as "STATUS_URL"; a key
     * that is not stored leaves the file unchanged.
     */
    public void removeProperty(String key) {
        preferences.edit().remove(key).commit();
    }

    public void clear() {
        // Removes every key, the configuration and registration id included, so all getters return
        // their defaults afterwards.
        preferences.edit().clear().commit();
    }

    private void putString(String key, String value) {
        // commit blocks the calling thread until the write is done; its boolean result is ignored
        // here.
        preferences.edit().putString(key, value).commit();
    }
}
