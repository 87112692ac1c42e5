package com.oblezo.ws.hostlynx.services.commons.cos;

/**
 * The user's class of service as the HostLynx distribution service gives it.
 */
public final class DistributionUserCOS {

    /** How the settings screen shows one of the user's account fields. */
    public enum FieldVisibilityStatus {
        READ_WRITE,
        READ_ONLY,
        READ_ONLY_HIDDEN
    }
}
