/*
 * Holds one address-book contact to upload as plain fields; nothing is parsed or checked.
 */
package com.ixlator.android.cmms.model;

import java.util.List;

/**
 * An address-book contact to upload: its numbers and e-mail addresses are lists of strings.
 */
public final class CallEntry {

    private final String id;
    private final String name;
    private final String type;
    private final String label;
    /**
     * These are raw lists, so no element type is enforced.
     */
    private final List email;
    private final List number;

    /**
     * The lists are stored as given and not copied, so later changes by the caller show through
     * getEmail and getNumber. A null list stays null.
     */
    public CallEntry(String id, String name, String type, String label, List email, List number) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.label = label;
        this.email = email;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public List getEmail() {
        return email;
    }

    public List getNumber() {
        return number;
    }
}
