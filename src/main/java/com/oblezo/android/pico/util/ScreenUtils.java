package com.oblezo.android.pico.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The window state of the login screens.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Keeps the soft keyboard hidden while the screen waits for the server. */
    public static void hide(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
