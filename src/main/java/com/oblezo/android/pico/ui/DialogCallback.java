package com.oblezo.android.pico.ui;

/**
 * Told when the user acts on a connection dialog, whichever button closes it.
 */
public interface DialogCallback {

    void onAction();
}
