package com.ixlator.android.cmms.model;

/**
 * An uploaded contact's number that belongs to a user of the server, with that user's name.
 */
public final class CallItem {

    public final String id;
    public final String name;
    public final String number;
    public final String type;
    public final String userName;
    public final String domain;
    public final String status;
    public final String label;

    public CallItem(String id, String name, String number, String type, String userName, String domain,
            String status, String label) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.type = type;
        this.userName = userName;
        this.domain = domain;
        this.status = status;
        this.label = label;
    }
}
