/*
 * Checks the handler's user name with CmmsApi.authenticate on a background thread, then on the UI
 * thread reports SUCCESS or FAILURE plus any CMMS error code to the handler's listener. A
 * successful check also sets PEERLESS_NLP to false. The background step only writes credentialsOk
 * and errorCode, and onPostExecute reads them after that step has finished.
 */
package com.oblezo.android.pico.peerless;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

import org.json.JSONException;

final class GetUserCredentialsTask extends AsyncTask<Void, Void, Void> {
    final AutoLoginHandler loginHandler;
    private boolean credentialsOk;
    private int errorCode;

    private GetUserCredentialsTask(AutoLoginHandler handler) {
        loginHandler = handler;
        // -1 is kept when no CmmsException occurs, so the listener receives -1 both on success and
        // on a JSONException failure.
        errorCode = -1;
    }

    GetUserCredentialsTask(AutoLoginHandler handler, byte unused) {
        this(handler);
    }

    @Override
    protected final Void doInBackground(Void... params) {
        try {
            credentialsOk = CmmsApi.authenticate(loginHandler.userName);
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("PeerlessLoginHandler", "GetUserCredentialsTask", e);
        } catch (JSONException e) {
            LogUtils.logErrorException("PeerlessLoginHandler", "GetUserCredentialsTask", e);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        LoginResult result;
        // credentialsOk stays false after either caught exception, so any failure in the
        // background step maps to FAILURE.
        if (!credentialsOk) {
            result = LoginResult.FAILURE;
        } else {
            Prefs.setBoolean(PrefKey.PEERLESS_NLP, false);
            result = LoginResult.SUCCESS;
        }
        if (loginHandler.listener != null) {
            loginHandler.listener.onCredentialsResult(result, errorCode);
        }
    }
}
