/*
 * Holds one configuration setting as public final fields, each set once by the constructor. The
 * constructor takes id last, after defaultValue, so callers passing arguments by position must
 * keep that order.
 */
package com.ixlator.android.cmms.model;

/**
 * One setting of the client configuration.
 */
public final class ConfigItem {

    public final String name;
    public final String value;
    public final String type;
    public final String description;
    public final String defaultValue;
    public final String id;

    public ConfigItem(String name, String value, String type, String description, String defaultValue, String id) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.description = description;
        this.defaultValue = defaultValue;
        this.id = id;
    }
}
