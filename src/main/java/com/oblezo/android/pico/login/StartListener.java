package com.oblezo.android.pico.login;

/**
 * Told by BasePicoStart.notifyListeners, while the start screen is resumed, to build its screens.
 */
public interface StartListener {
    void onStartInitGui();
}
