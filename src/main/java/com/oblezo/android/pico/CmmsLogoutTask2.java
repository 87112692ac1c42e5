/*
 * Reports a logout to the CMMS server on a background thread, then on the UI thread either shows a
 * failure alert or clears stored prefs and resets the login state. success starts true and drops
 * only through the status update's return value or through any Throwable, so a user with neither
 * the checked login type nor a stored social token counts as a success. onPostExecute hides the
 * activity's progress indicator, but this task never shows it.
 */
package com.oblezo.android.pico;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.oblezo.android.pico.genericlogin.GenericLoginHelper;
import com.oblezo.android.pico.genericlogin.LoginType;
import com.oblezo.android.pico.paltel.AlertDialogs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefsStore;
import com.oblezo.android.pico.social.NativeContactChecker;
import com.oblezo.log.LogUtils;

final class CmmsLogoutTask2 extends AsyncTask {
    final SettingsActivity activity;
    private boolean success;

    private CmmsLogoutTask2(SettingsActivity activity) {
        super();
        this.success = true;
        this.activity = activity;
    }

    /* synthetic */ CmmsLogoutTask2(SettingsActivity activity, byte marker) { this(activity); }

    private Void runLogout() {
        try {
            CmmsApi.setReadTimeout(5000);
            CmmsApi.setConnectTimeout(5000);
            if (GenericLoginHelper.getLoginType() == LoginType.PELEPHONE_CLIENT) {
                // success takes the returned boolean, so a false reply counts as a failed logout
                // just like an exception.
                success = CmmsApi.updateClientStatus(Prefs.getString(PrefKey.PELEPHONE_USERNAME), 2);
            } else if (Prefs.getString(PrefKey.FACEBOOK_TOKEN) != null) {
                CmmsApi.disconnectSocialNetwork(NativeContactChecker.getInstance().getContactInfo());
            }
        } catch (Throwable t) {
            success = false;
            LogUtils.logErrorException("Settings", "CmmsLogoutTask", t);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return this.runLogout();
    }

    @Override
    protected final void onPostExecute(Object object) {
        super.onPostExecute((Void) object);
        activity.hideProgress();
        // The alert appears only when the resource flag is also true; with the flag off, a failed
        // logout still clears the prefs and resets the login state.
        if (!this.success && FeatureFlags.isResourceTrue(ResIds.logout_error_dialog_enabled)) {
            AlertDialogs.showAlert(activity, new SettingsCallbackAdapter(this), activity.getString(ResIds.logout_failed_title), activity.getString(ResIds.logout_failed_message), true);
        } else {
            PrefsStore.clear();
            SettingsActivity.resetLoginState();
        }
    }
}
