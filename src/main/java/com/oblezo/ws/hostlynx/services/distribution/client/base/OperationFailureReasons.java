package com.oblezo.ws.hostlynx.services.distribution.client.base;

/**
 * Why a HostLynx operation failed, as the service names it; NONE when it succeeded. Each has the
 * numeric code that the service also sends.
 */
public enum OperationFailureReasons {
    NONE(0),
    AUTHORIZATION_REQUIRED(1),
    ACCESS_DENIED(2),
    PASSWORD_CHANGED_NEED_ACTIVATE(3),
    DEVICE_NOT_ACTIVATED(4),
    TC_NO_MIGRATION(5),
    NO_TELEPHONY(6),
    MAX_NR_OF_CLIENTS_REACHED(7),
    SERVICE_IS_DISABLED(8),
    SERVICE_DEACTIVATED(9),
    ACCOUNT_LOCKED(10),
    USER_IS_LOCKED(11),
    USER_TEMPORARILY_LOCKED(12),
    USER_DOES_NOT_EXIST(13),
    SERVER_ERROR(14);

    private final int code;

    OperationFailureReasons(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The reason with the code; SERVER_ERROR for a code the service doesn't define. */
    public static OperationFailureReasons fromCode(int code) {
        for (OperationFailureReasons r : values()) {
            if (r.code == code) {
                return r;
            }
        }
        return SERVER_ERROR;
    }

    /** The reason named in a service answer; NONE when the answer names none. */
    public static OperationFailureReasons of(org.json.JSONObject answer) {
        String name = answer.optString("failureReason", "NONE");
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return SERVER_ERROR;
        }
    }
}
