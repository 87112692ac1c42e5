package com.oblezo.android.pico.login;

/**
 * Told when a login web page has loaded.
 */
public interface WebFinishedListener {
    void onPageFinished(String url);
}
