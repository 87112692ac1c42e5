/*
 * Applies one QoS report on the connected activity's handler thread. If call-quality settings
 * exist and are enabled, it picks an indicator icon for levels 1 to 3 and refreshes the call UI.
 * For a value at or below the threshold minus one, it also shows the poor-quality alert and
 * dialog, at most once per message interval, and records the time in preferences.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.settings.LoginSettings;
import com.oblezo.ws.settings.quality.CallQualitySettings;

import java.util.Date;

final class QosReportRunnable implements Runnable {
    private final QosCallbackStub parent;

    private final int qosValue;

    QosReportRunnable(QosCallbackStub parent, int qosValue) {
        this.parent = parent;
        this.qosValue = qosValue;
    }

    public final void run() {
        LogUtils.logDebug("Connected", "QOS " + qosValue);
        boolean displayMessage = false;
        LoginSettings.getInstance();
        // If the settings are null or disabled, everything is skipped, including the icon update.
        CallQualitySettings settings = LoginSettings.getCallQualitySettings();
        if ((settings != null) && settings.isEnabled()) {
            // Example: threshold 3 gives maxLevel 2, so 0, 1 and 2 count as poor. The -1 value is
            // excluded explicitly because it would otherwise pass.
            int maxLevel = settings.getThreshold() - 1;
            if ((qosValue != -1) && (qosValue <= maxLevel)) {
                long l = new Date().getTime();
                // The interval is in seconds. With interval 60 and last timestamp T, a report at
                // T+61000 ms shows the message and records the new time, while a report at T+30000
                // ms does not.
                if (settings.getMessageInterval() * 1000 + Prefs.getLong(PrefKey.LAST_QOS_ERROR_MESSAGE_TIME)
                        < l) {
                    Prefs.setLong(PrefKey.LAST_QOS_ERROR_MESSAGE_TIME, l);
                    displayMessage = true;
                }
            }
            int resource = DrawableIds.qosIconDefault;
            // Values other than 1, 2 and 3, such as -1 or 0, keep the default icon.
            switch (qosValue) {
                default:
                    break;
                case 3:
                    resource = DrawableIds.qosIconLevel3;
                    break;
                case 2:
                    resource = DrawableIds.qosIconLevel2;
                    break;
                case 1:
                    resource = DrawableIds.qosIconLevel1;
                    break;
            }
            // The icon is set only when the indicator exists, and the refresh then redraws with
            // it.
            if (parent.activity.qosIndicator != null) {
                parent.activity.qosIndicator.iconResId = resource;
                parent.activity.refreshCallUi();
            }
            // The alert, dialog and camera-button refresh run only when the interval check above
            // passed.
            if (displayMessage) {
                ConnectedActivity.alertPoorQuality(parent.activity);
                ConnectedActivity.showPoorQualityDialog(parent.activity);
                VideoBaseActivity.refreshCameraButton(parent.activity);
            }
        }
    }
}
