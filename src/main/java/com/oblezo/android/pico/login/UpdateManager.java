package com.oblezo.android.pico.login;

import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

/**
 * The client update that the server offers: where to get it, and the notification that offers it
 * until the user takes it.
 */
public final class UpdateManager {

    private static UpdateManager instance;
    private static String updateUrl;

    private UpdateManager() {
    }

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public static void setUpdateUrl(String url) {
        updateUrl = url;
    }

    public static String getUpdateUrl() {
        return updateUrl;
    }

    /** Offers the update, named by the message, in a notification that opens its address. */
    public static void setUpdateMessage(String message, boolean critical) {
        LogUtils.logDebug("UpdateManager", "update " + message + (critical ? " (critical)" : ""));
        if (updateUrl != null) {
            NotificationUtils.showUpdateNotification(message, updateUrl);
        }
    }

    /** The user went to get the update: the offer isn't shown again. */
    public static void onUpdateAccepted() {
        Prefs.setBoolean(PrefKey.DISPLAY_UPDATE_MSG, false);
    }
}
