package com.ixlator.android.cmms.model;

/**
 * A contact detail of the account, by name.
 */
public final class ClientEntry {

    public final String name;
    public final String value;

    public ClientEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
