package com.oblezo.log.config;

/**
 * The kind of the active connection, as the policies tell them apart.
 */
public enum ConnectionKind {
    NONE,
    WIFI,
    MOBILE
}
