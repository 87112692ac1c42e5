package com.oblezo.android.pico.login;

/**
 * The outcomes of a UPC login: UPCLoginActivity acts on each, and hands those that
 * UPCDialogActivity shows on in the LOGIN_RESULT extra.
 */
public enum LoginResult {
    SUCCESS,
    NO_TELEPHONY,
    MAX_NR_OF_CLIENTS_REACHED,
    TC_NO_MIGRATION,
    UPDATE_VERSION,
    CRITICAL_UPDATE_VERSION,
    DEVICE_DELETED,
    SERVICE_DEACTIVATED,
    SERVICE_IS_DISABLED,
    ACCOUNT_LOCKED,
    USER_IS_LOCKED,
    USER_DOES_NOT_EXIST
}
