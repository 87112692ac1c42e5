/*
 * Checks for an app update. onPreExecute shows progress, the background step stores the keepAlive
 * result, and onPostExecute hides progress and picks a dialog. A null result shows the failure
 * dialog, and a result with neither update flag shows the no-update dialog. Otherwise
 * UpdateManager gets the URL and message, and a dialog offers dismiss or download.
 */
package com.oblezo.android.pico;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.KeepAliveResult;
import com.oblezo.android.pico.login.UpdateManager;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;

final class VersionCheckTask extends AsyncTask {
    final SettingsActivity activity;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask runs those two steps
     * in that order.
     */
    KeepAliveResult versionInfo;
    String message;

    // basically construcotr
    private VersionCheckTask(SettingsActivity activity) {
        this.versionInfo = null;
        this.message = null;
        this.activity = activity;
    }

        /* synthetic */ VersionCheckTask(SettingsActivity activity, byte marker) { this(activity); }

    private Void fetchVersionInfo() {
        try {
            // A thrown CmmsException leaves versionInfo null, which onPostExecute treats the same
            // as no reply.
            this.versionInfo = CmmsApi.keepAlive();
        } catch (CmmsException ignored) {
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return this.fetchVersionInfo();
    }

    @Override
    protected final void onPostExecute(Object object) {
        activity.hideProgress();
        if (this.versionInfo == null) {
            VersionCancelListener listener = new VersionCancelListener(this);
            String title = activity.getString(ResIds.update_check_failed_title);
            String msg = activity.getString(ResIds.update_check_failed_message);
            DialogHelper.showDialog(activity, title, msg, listener, activity.getString(ResIds.update_check_failed_button), null, null, SettingsActivity.getDialogIcon());
        } else if (!this.versionInfo.isUpdateAvailable() && !this.versionInfo.isUpdateMandatory()) {
            UpdateDismissListener listener = new UpdateDismissListener(this);
            String title = activity.getString(ResIds.no_update_title);
            String msg = activity.getString(ResIds.no_update_message);
            DialogHelper.showDialog(activity, title, msg, listener, activity.getString(ResIds.no_update_button), null, null, SettingsActivity.getDialogIcon());
        } else {
            LogUtils.logDebug("Settings", "version update");
            // The value getInstance returns is not kept; the URL setter is called on the class
            // right after.
            UpdateManager.getInstance();
            UpdateManager.setUpdateUrl(versionInfo.getUpdateUrl());
            UpdateManager.getInstance();
            // The message comes from the SP_LAST_UPDATE_MSG pref, not from the keepAlive reply;
            // only the URL is taken from the reply.
            UpdateManager.setUpdateMessage(Prefs.getString(PrefKey.SP_LAST_UPDATE_MSG), false);
            VersionOpenUrlListener openUrlListener = new VersionOpenUrlListener(this);
            VersionDismissListener dismissListener = new VersionDismissListener(this);
            String title = activity.getString(ResIds.update_available_title);
            String msg = activity.getString(ResIds.update_available_message);
            // dismissListener is paired with the dismiss text and openUrlListener with the
            // download text, so only download opens the stored URL.
            DialogHelper.showDialog(activity, title, msg, dismissListener, activity.getString(ResIds.update_available_dismiss), openUrlListener, activity.getString(ResIds.update_available_download), SettingsActivity.getDialogIcon());
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        activity.showProgress();
    }
}
