package com.ixlator.android.cmms.model;

/**
 * A client program that the account may use, and where to get it.
 */
public final class ClientDetails {

    public final String id;
    public final String name;
    public final String type;
    public final String version;
    public final String url;
    public final String status;

    public ClientDetails(String id, String name, String type, String version, String url, String status) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.version = version;
        this.url = url;
        this.status = status;
    }
}
