package com.oblezo.ws.settings;

/**
 * The version of the HostLynx web-service interface that the client speaks; each request names it.
 */
public enum ApiVersion {
    version7
}
