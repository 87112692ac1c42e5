package com.oblezo.android.pico.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.login.EmbeddedPage;
import com.oblezo.android.pico.login.UPCEmbeddedBrowserActivity;
import com.oblezo.log.config.ConfigHelper;
import com.oblezo.log.ui.DialogHelper;

/**
 * The screens' connection checks and the dialogs that tell the user about the connection.
 */
public final class ConnectionHelper {

    private ConnectionHelper() {
    }

    /** Whether the device has a connected network. */
    public static boolean isConnected(Context context) {
        return ConfigHelper.isConnected((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** Tells that calls need mobile data, with a button to the mobile network settings. */
    public static Dialog showDataSettings(final Activity activity) {
        return DialogHelper.showDialog(activity, activity.getString(StringIds.connectionErrorTitle),
                activity.getString(StringIds.connectionErrorMessage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                    }
                }, activity.getString(StringIds.data_settings_button), null,
                activity.getString(StringIds.button_cancel), android.R.drawable.ic_dialog_alert);
    }

    /** Tells that there is no connection; the callback, if any, hears when the dialog closes. */
    public static Dialog showConnectionDialog(Context context, final DialogCallback callback) {
        Dialog dialog = DialogHelper.showDialog(context, context.getString(StringIds.noInternetTitle),
                context.getString(StringIds.noInternetMessage), null, context.getString(StringIds.okButton), null, null,
                android.R.drawable.ic_dialog_alert);
        if (callback != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    callback.onAction();
                }
            });
        }
        return dialog;
    }

    /** Offers to try again; each button tells its callback. */
    public static Dialog showRetryDialog(Context context, final DialogCallback retry, final DialogCallback cancel) {
        return DialogHelper.showDialog(context, context.getString(StringIds.retryTitle),
                context.getString(StringIds.retryMessage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retry.onAction();
                    }
                }, context.getString(StringIds.retryButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel.onAction();
                    }
                }, context.getString(StringIds.button_cancel), android.R.drawable.ic_dialog_alert);
    }

    /**
     * Tells that there is no connection, when there is none.
     *
     * @return whether it told so
     */
    public static boolean showNoInternet(Activity activity) {
        if (isConnected(activity)) {
            return false;
        }
        showConnectionDialog(activity, null);
        return true;
    }

    /** The screens that show the network hear that it may have changed. */
    public static void checkNetwork(Context context) {
        EventBus.notifyDataChanged();
    }

    /** The screens that show the login state hear it again. */
    public static void refreshConnection(Context context) {
        EventBus.postLoginStateChanged();
    }

    /** Tells that the service couldn't be reached although the device is connected. */
    public static Dialog showConnectionProblem(Context context) {
        return DialogHelper.showDialog(context, context.getString(StringIds.connectionErrorTitle),
                context.getString(StringIds.connectionErrorMessage), null, context.getString(StringIds.okButton), null,
                null, android.R.drawable.ic_dialog_alert);
    }

    /** An error with a help button, which opens the page about it. */
    public static Dialog showHelpDialog(final Activity activity, int titleId, int messageId, int okId, int helpId,
            final EmbeddedPage page) {
        return DialogHelper.showDialog(activity, activity.getString(titleId), activity.getString(messageId), null,
                activity.getString(okId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, UPCEmbeddedBrowserActivity.class)
                                .putExtra("Embedded-Type", page.toString()));
                    }
                }, activity.getString(helpId), android.R.drawable.ic_dialog_alert);
    }
}
