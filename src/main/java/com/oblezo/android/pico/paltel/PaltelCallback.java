package com.oblezo.android.pico.paltel;

/**
 * The two answers to an error or question dialog of the login screens: confirm (retry, continue)
 * or cancel (exit, give up).
 */
public interface PaltelCallback {

    void onConfirm();

    void onCancel();
}
