/*
 * Network-use choices, each carrying a stored integer code; fromValue maps a code back to its
 * choice, and any unknown code, such as 9, becomes NONE.
 */
package com.oblezo.android.pico.login;

public enum NetworkSelection {
    NONE(0),
    AUTOMATIC(1),
    WIFI_ONLY(2),
    THIRD_GENARATION_ONLY(3),
    BOTH_NETWORKS(4);
    
    private final int value;

    private NetworkSelection(int i) {
        this.value = i;
    }

    public static NetworkSelection fromValue(int i) {
        for (NetworkSelection networkSelection : values()) {
            if (networkSelection.value == i) {
                return networkSelection;
            }
        }
        return NONE;
    }

    public final int getValue() {
        return this.value;
    }
}
