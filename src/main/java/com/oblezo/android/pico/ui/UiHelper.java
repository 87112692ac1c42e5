package com.oblezo.android.pico.ui;

import android.app.Activity;
import android.content.Context;

import com.oblezo.ws.settings.LanguageResourceClient;

/**
 * Readies a screen that asks the web service: its client must know the service's address.
 */
public final class UiHelper {

    private UiHelper() {
    }

    public static boolean isReady(Activity activity) {
        return LanguageResourceClient.isInitialized();
    }

    public static void prepare(Context context) {
        LanguageResourceClient.initClient();
    }
}
