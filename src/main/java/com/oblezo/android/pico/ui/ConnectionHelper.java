package com.oblezo.android.pico.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.oblezo.android.pico.R;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.log.config.ConfigHelper;
import com.oblezo.log.ui.DialogHelper;

/**
 * The connection dialogs of the call screens and the dial pad's connection checks. Whichever way
 * the user leaves a dialog, its callback hears it (onAction).
 */
public final class ConnectionHelper {

    private ConnectionHelper() {
    }

    /** The call could not go on for lack of connection. */
    public static Dialog showDialog(Activity activity, DialogCallback callback) {
        return new AlertDialog.Builder(activity).setTitle(R.string.status_no_connection_title)
                .setMessage(R.string.status_no_connection_message)
                .setPositiveButton(android.R.string.ok, new CallbackClick(callback))
                .setOnCancelListener(new CallbackClick(callback)).show();
    }

    /** As showDialog, with a retry button beside the one that gives up. */
    public static Dialog showRetryDialog(Activity activity, DialogCallback retry, DialogCallback cancel) {
        return new AlertDialog.Builder(activity).setTitle(R.string.status_no_connection_title)
                .setMessage(R.string.status_no_connection_message)
                .setPositiveButton(R.string.retry, new CallbackClick(retry))
                .setNegativeButton(android.R.string.cancel, new CallbackClick(cancel))
                .setOnCancelListener(new CallbackClick(cancel)).show();
    }

    /** Without a connection, says so. */
    public static void ensureConnected(Activity activity) {
        if (!isConnected(activity)) {
            DialogHelper.show(activity, activity.getString(R.string.status_no_connection_message));
        }
    }

    /** The screens that show the network hear that it may have changed. */
    public static void checkNetwork(Context context) {
        EventBus.notifyDataChanged();
    }

    /** The screens that show the login state hear it again. */
    public static void refreshConnection(Context context) {
        EventBus.postLoginStateChanged();
    }

    private static boolean isConnected(Context context) {
        return ConfigHelper.isConnected((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** A button of the dialog, or its cancelling, handed to the callback. */
    private static final class CallbackClick implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        private final DialogCallback callback;

        CallbackClick(DialogCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (callback != null) {
                callback.onAction();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
