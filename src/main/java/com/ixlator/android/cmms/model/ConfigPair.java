package com.ixlator.android.cmms.model;

/**
 * A key and value of the client configuration's options.
 */
public final class ConfigPair {

    public final String key;
    public final String value;

    public ConfigPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
