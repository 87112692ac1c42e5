/*
 * doInBackground authenticates with CMMS by device id and, only when that returns true, converts
 * the login answer into loginResult. Errors leave loginResult null and may set errorCode.
 * onPostExecute then runs on the main thread: it either shows GVTDialogActivity with the code, or
 * caches and applies the result and tells the flow's listener.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.cache.LoginCache;
import com.oblezo.android.pico.genericlogin.LoginMode;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.LoginStatus;
import com.oblezo.android.pico.paltel.LoginResultConverter;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

import org.json.JSONException;

/**
 * The flow's login step: the device's account by its device id, then its login; the result is
 * cached and applied. A failure shows the flow's dialog, whose retry runs the step again.
 */
final class GVTLoginTask extends AsyncTask<Void, Void, Void> {
    final GVTLoginFlow flow;
    private BCombinedLoginResultWrapper loginResult;
    /**
     * The value stays -1 when the failure carried no code, that is, when authenticate returned
     * false or the answer failed as JSON.
     */
    private int errorCode = -1;

    GVTLoginTask(GVTLoginFlow flow) {
        this.flow = flow;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        try {
            // A false result leaves loginResult null with no exception, which onPostExecute treats
            // as a failure.
            if (CmmsApi.authenticate(FeatureFlags.getDeviceId(flow.activity))) {
                loginResult = LoginResultConverter.convert(CmmsApi.login());
            }
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("GVTLoginFlow", "GVTLoginTask", e);
        } catch (JSONException e) {
            LogUtils.logErrorException("GVTLoginFlow", "GVTLoginTask", e);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void unused) {
        // Progress is hidden on both outcomes, before the dialog or the listener is reached.
        flow.activity.hideProgress();
        if (loginResult == null) {
            GVTDialogActivity.show(flow.activity, errorCode);
            return;
        }
        // The login mode is set before the result is applied, and CMMS_LOGGED_IN is written only
        // after it, just before the listener hears SUCCESS.
        new LoginCache(null).save(loginResult);
        LoginManager.loginMode = LoginMode.CMMS;
        LoginManager.applyLoginResult(loginResult);
        Prefs.setBoolean(PrefKey.CMMS_LOGGED_IN, true);
        flow.getListener().onLoginFinished(LoginStatus.SUCCESS);
    }
}
