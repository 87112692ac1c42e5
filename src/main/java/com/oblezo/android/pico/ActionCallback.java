/*
 * Declares one callback, onDone, taking no arguments and returning nothing.
 */
package com.oblezo.android.pico;

public interface ActionCallback {
    void onDone();
}
