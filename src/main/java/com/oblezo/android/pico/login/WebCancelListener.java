package com.oblezo.android.pico.login;

/**
 * Told when the user cancels the loading of a login web page.
 */
public interface WebCancelListener {
    void onCancel();
}
