/*
 * Bundles the settings the push client needs (user, language, version numbers, server addresses,
 * TLS options, alarm interval, lock modes, keep-alive timeout and log level) and carries them
 * across process boundaries as a Parcelable. One constructor builds it from raw values and turns
 * the mode and lock names into enums with fallbacks. The other rebuilds it from a Parcel in
 * exactly the order writeToParcel writes. CmpnsAlarmAndLocks reads it to pick the server
 * addresses, alarm interval, certificate resource and TLS settings, and logs its toString, which
 * masks the password.
 */
package com.ixlator.android.cmpnsclient.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlator.android.cmpnsclient.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration data for C2DMService. Parcelable.
 */
public class C2DMServiceConfiguration implements Parcelable {

    private final String language;
    private final int majorVersion;
    private final int minorVersion;
    private final int patchVersion;
    /**
     * Not final because setMode can replace it after construction; writeToParcel calls toString on
     * it, so it must not be null when the object is parcelled.
     */
    private AndroidVersion mode;
    private final String userName;
    /**
     * Raw list of CmpnsAddress entries, tried in order by CmpnsAlarmAndLocks.connectToPushServer
     * until one answers; the constructor stores the list object it is given.
     */
    private final List addresses;
    private final String tlsPassword;
    /**
     * Raw resource id of the certificate file; CmpnsAlarmAndLocks opens it with openRawResource
     * and passes the stream to the push connection.
     */
    private final int certificateResourceId;
    private final String senderId;
    /**
     * Alarm period in seconds; rescheduleAlarm multiplies it by 1000, so 300 gives a repeat every
     * 300000 ms.
     */
    private final long interval;
    private final int keepAliveTimeout;
    private final int logLevel;
    private final boolean tlsEnabled, verifyCertificate;
    private LockAction cpuMode;
    private LockMode wifiMode;

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side without the
     * other shifts every later value. Enums come back through valueOf on the written name, and
     * each boolean is an int where 1 means true.
     */
    public C2DMServiceConfiguration(Parcel source) {
        this.language = source.readString();
        this.majorVersion = source.readInt();
        this.minorVersion = source.readInt();
        this.patchVersion = source.readInt();
        this.userName = source.readString();
        this.addresses = new ArrayList();
        // readTypedList fills the given list, so a new ArrayList is made first, and
        // CmpnsAddress.CREATOR rebuilds each entry.
        source.readTypedList(this.addresses, CmpnsAddress.CREATOR);
        this.tlsPassword = source.readString();
        this.certificateResourceId = source.readInt();
        this.interval = source.readLong();
        this.mode = AndroidVersion.valueOf(source.readString());
        this.senderId = source.readString();
        this.wifiMode = LockMode.valueOf(source.readString());
        this.cpuMode = LockAction.valueOf(source.readString());
        this.keepAliveTimeout = source.readInt();
        this.logLevel = source.readInt();
        this.tlsEnabled = (source.readInt() == 1);
        this.verifyCertificate = (source.readInt() == 1);
    }

    public C2DMServiceConfiguration(String language,
                                    int majorVersion, int minorVersion, int patchVersion,
                                    String modeStr, String userName, List addresses,
                                    String tlsPassword, int certificateResourceId,
                                    String senderId,
                                    String wifiModeStr,
                                    String cpuModeStr,
                                    long interval,
                                    int keepAliveTimeout,
                                    int logLevel,
                                    boolean tlsEnabled, boolean verifyCertificate) {
        this.language = language;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.patchVersion = patchVersion;
        this.userName = userName;
        this.addresses = addresses;
        this.tlsPassword = tlsPassword;
        this.certificateResourceId = certificateResourceId;
        this.senderId = senderId;

        // Any failure to parse the name, including a null string, falls back to UNLOCK for Wi-Fi
        // and, below, to LOCK for the CPU.
        try {
            wifiMode = LockMode.valueOf(wifiModeStr);
        } catch (Throwable thr) {
            wifiMode = LockMode.UNLOCK;
        }
        try {
            cpuMode = LockAction.valueOf(cpuModeStr);
        } catch (Throwable thr) {
            cpuMode = LockAction.LOCK;
        }
        this.keepAliveTimeout = keepAliveTimeout;
        this.logLevel = logLevel;

        this.interval = interval;
        // A null mode, or "AUTO" in any case, picks the mode from DeviceInfo.isLegacySdk: legacy
        // devices get OS_2_1_AND_DOWN and others OS_2_2_AND_UP. Any other string must be an exact
        // constant name, since it goes straight to valueOf with no fallback.
        if (modeStr == null || modeStr.equalsIgnoreCase("AUTO")) {
            if (DeviceInfo.isLegacySdk())
                mode = AndroidVersion.OS_2_1_AND_DOWN;
            else
                mode = AndroidVersion.OS_2_2_AND_UP;
        } else {
            mode = AndroidVersion.valueOf(modeStr);
        }
        this.tlsEnabled = tlsEnabled;
        this.verifyCertificate = verifyCertificate;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final void setMode(AndroidVersion mode) {
        this.mode = mode;
    }

    public final int getMajorVersion() {
        return this.majorVersion;
    }

    public final int getMinorVersion() {
        return this.minorVersion;
    }

    public final int getPatchVersion() {
        return this.patchVersion;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final List getAddresses() {
        return this.addresses;
    }

    public final String getTlsPassword() {
        return this.tlsPassword;
    }

    public final int getCertificateResourceId() {
        return this.certificateResourceId;
    }

    public final long getInterval() {
        return this.interval;
    }

    public final AndroidVersion getMode() {
        return this.mode;
    }

    public final String getSenderId() {
        return this.senderId;
    }

    public final LockMode getWifiMode() {
        return this.wifiMode;
    }

    public final LockAction getCpuMode() {
        return this.cpuMode;
    }

    public final int getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    public final int getLogLevel() {
        return this.logLevel;
    }

    public final boolean isTlsEnabled() {
        return this.tlsEnabled;
    }

    public final boolean isVerifyCertificate() {
        return this.verifyCertificate;
    }

    @Override
    public String toString() {
        final StringBuilder str = new StringBuilder();
        str.append("C2DMServiceConfiguration");
        str.append("{language='").append(language).append('\'');
        str.append(", majorVersion=").append(majorVersion);
        str.append(", minorVersion=").append(minorVersion);
        str.append(", patchVersion=").append(patchVersion);
        str.append(", userName='").append(userName).append('\'');
        // The password itself is never written out, as this text is logged
        str.append(", tlsPassword=").append(tlsPassword == null ? null : "****");
        str.append(", interval=").append(interval);
        str.append(", mode=").append(mode);
        str.append(", senderId=").append(senderId);
        str.append(", wifiMode=").append(wifiMode);
        str.append(", cpuMode=").append(cpuMode);
        str.append(", keepAliveTimeout=").append(keepAliveTimeout);
        str.append(", logLevel=").append(logLevel);

        // Appends each address as host:port with a 1-based index, so two addresses give ",
        // address1=a:80, address2=b:81".
        int index = 0;
        for (CmpnsAddress address : (List<CmpnsAddress>) this.addresses) {
            index++;
            str.append(", address" + index + "=").append(address.host + ":" + address.port);
        }
        str.append('}');
        return str.toString();
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeString(this.language);
        destination.writeInt(this.majorVersion);
        destination.writeInt(this.minorVersion);
        destination.writeInt(this.patchVersion);
        destination.writeString(this.userName);
        destination.writeTypedList(this.addresses);
        destination.writeString(this.tlsPassword);
        destination.writeInt(this.certificateResourceId);
        destination.writeLong(this.interval);
        // Enums are written as their toString text and read back with valueOf, so they round-trip
        // only while toString returns the constant name.
        destination.writeString(this.mode.toString());
        destination.writeString(this.senderId);
        destination.writeString(this.wifiMode.toString());
        destination.writeString(this.cpuMode.toString());
        destination.writeInt(this.keepAliveTimeout);
        destination.writeInt(this.logLevel);
        
        // Booleans are written as 1 or 0 because the Parcel constructor compares the int with 1.
        destination.writeInt(tlsEnabled ? 1 : 0);
        destination.writeInt(this.verifyCertificate ? 1 : 0);
    }


    /**
     * Android reads this field, which must be public, static and named CREATOR, to rebuild
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<C2DMServiceConfiguration> CREATOR = new ConfigurationCreator();
}
