package com.oblezo.android.pico.model;

import com.oblezo.tls.TransportType;
import com.oblezo.ws.hostlynx.services.commons.cos.DistributionUserCOS;

import org.json.JSONObject;

/**
 * The device's account as the HostLynx service hands it on authentication: the SIP user, the
 * customer and device ids, and how the settings screen shows each of the seven account fields.
 */
public final class DeviceCredentials {

    private final JSONObject json;

    public DeviceCredentials(JSONObject json) {
        this.json = json;
    }

    public String getUsername() { return text("username"); }
    public String getPassword() { return text("password"); }
    public String getIncomingHost() { return text("incomingHost"); }
    public String getMsisdn() { return text("msisdn"); }
    public String getUmsId() { return text("umsId"); }
    public String getCustomerId() { return text("customerId"); }
    public String getShortCustomerId() { return text("shortCustomerId"); }
    /** A number: the push login (C2dmUtils.sendToken) hands it on as the soft switch port; 0 without one. */
    public int getShortExtensionId() { return json.optInt("shortExtensionId"); }
    public String getDeviceId() { return text("deviceId"); }
    public String getEmail() { return text("email"); }
    public String getAccountId() { return text("accountId"); }
    public String getAccountName() { return text("accountName"); }

    /** The SIP transport; UDP when none is given. */
    public TransportType getTransport() {
        String t = text("transport");
        return t == null ? TransportType.UDP : TransportType.valueOf(t);
    }

    public DistributionUserCOS.FieldVisibilityStatus getFirstStatus() { return status(0); }
    public DistributionUserCOS.FieldVisibilityStatus getSecondStatus() { return status(1); }
    public DistributionUserCOS.FieldVisibilityStatus getThirdStatus() { return status(2); }
    public DistributionUserCOS.FieldVisibilityStatus getFourthStatus() { return status(3); }
    public DistributionUserCOS.FieldVisibilityStatus getFifthStatus() { return status(4); }
    public DistributionUserCOS.FieldVisibilityStatus getSixthStatus() { return status(5); }
    public DistributionUserCOS.FieldVisibilityStatus getSeventhStatus() { return status(6); }

    private String text(String name) {
        return json.isNull(name) ? null : json.optString(name, null);
    }

    // A missing status leaves the field writable.
    private DistributionUserCOS.FieldVisibilityStatus status(int index) {
        String s = json.optJSONArray("fieldStatus") == null ? null : json.optJSONArray("fieldStatus").optString(index, null);
        return s == null || s.equals("") ? DistributionUserCOS.FieldVisibilityStatus.READ_WRITE
                : DistributionUserCOS.FieldVisibilityStatus.valueOf(s);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
