/*
 * Shows a non-cancelable error dialog for a failed operation. Title, message and button texts are
 * looked up in StringProvider by keys built from the failure reason's name and a numeric code. Any
 * text that is missing or empty falls back to the activity's default error strings. The button
 * runs a LoginRetryClickListener, which cancels the dialog and resumes the GVT login flow.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.app.Activity;

import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.localization.StringProvider;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;

public final class ErrorDialogHelper {
    public static void showErrorDialog(Activity activity, OperationFailureReasons reason, int code) {
        LoginRetryClickListener retryListener = new LoginRetryClickListener(activity);

        String title = null;
        String message = null;
        String button = null;
        String key;
        try {
            // Keys follow name_code_suffix; an enum constant named R with code 7 gives R_7_title,
            // then R_7_msg and R_7_btn. The lookups run in that order, so an exception at the
            // message lookup keeps the title and only the message and button fall back. A null
            // reason throws at reason.name(), so all three texts fall back.
            key = reason.name() + "_" + code + "_title";
            LogUtils.logDebug("BBB", "titleResource: " + key);
            title = StringProvider.getInstance().getString(key);
            LogUtils.logDebug("BBB", "titleString: " + title);
            key = reason.name() + "_" + code + "_msg";
            LogUtils.logDebug("BBB", "msgTmp: " + key);
            message = StringProvider.getInstance().getString(key);
            LogUtils.logDebug("BBB", "msgString: " + message);
            key = reason.name() + "_" + code + "_btn";
            LogUtils.logDebug("BBB", "btnResource: " + key);
            button = StringProvider.getInstance().getString(key);
            LogUtils.logDebug("BBB", "buttonString: " + button);
        } catch (Exception e) {
            // texts not resolved so far fall back to the defaults below
        }

        // Each text falls back on its own, so a looked-up title can appear with the default
        // message and button.
        if (title == null || title.equals("")) {
            title = activity.getString(StringIds.errorDialogTitle);
        }

        if (message == null || message.equals("")) {
            message = activity.getString(StringIds.errorDialogMessage);
        }

        if (button == null || button.equals("")) {
            button = activity.getString(StringIds.errorDialogButton);
        }

        // setCancelable(false) on the returned dialog stops the back key from dismissing it, so
        // the user leaves through the button and its retry listener.
        DialogHelper.showDialog(activity, title, message, retryListener, button, null, null, android.R.drawable.ic_dialog_alert)
                .setCancelable(false);
    }
}
