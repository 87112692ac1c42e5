package com.oblezo.android.pico.contacts;

/**
 * The kind of a call, numbered as the platform's call log numbers them; ALL stands for no filter.
 */
public enum CallType {
    ALL, INCOMING, OUTGOING, MISSED;

    /**
     * @return the type with this number (0 ALL, 1 incoming, 2 outgoing, 3 missed)
     */
    public static CallType fromInt(int value) {
        return values()[value];
    }
}
