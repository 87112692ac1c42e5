package com.oblezo.android.pico.login;

/**
 * The help and account pages that UPCEmbeddedBrowserActivity loads, named in its "Embedded-Type"
 * extra.
 */
public enum EmbeddedPage {
    CONTACT_FORM,
    FULLTC,
    HELP_EXCEED_SIP_CLIENTS,
    HELP_NON_SIP_MIGRATIONS,
    HELP_SETTINGS,
    HELP_UNSUPPORTED_VERSION,
    HELP_CONNECTION_ERROR,
    HELP_SIPALG_ERROR,
    DELETE_DEVICE,
    SERVICE_DEACTIVATE,
    HELP_RESET_ERROR,
    HELP_DEACTIVATE_SERVICE_ERROR,
    HELP_DELETE_DEVICE_ERROR
}
