/*
 * The background and UI-thread halves share state only through tokenUpdated and errorCode. Both
 * are written in updatePushToken and read in onPostExecute after it completes.
 */
package com.oblezo.android.pico.peerless;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.log.LogUtils;

/**
 * Sends the handler's push token through CmmsApi.updatePushToken in the background, then reports
 * SUCCESS or FAILURE with the error code to the listener.
 */
final class UpdatePushTokenTask extends AsyncTask<Void, Void, Void> {
    final AutoLoginHandler loginHandler;
    private int errorCode;
    private boolean tokenUpdated;

    private UpdatePushTokenTask(AutoLoginHandler handler) {
        loginHandler = handler;
        // -1 stays when the call succeeds, so the listener receives SUCCESS with -1. A
        // CmmsException replaces it with the exception's code.
        errorCode = -1;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    UpdatePushTokenTask(AutoLoginHandler handler, byte unused) {
        this(handler);
    }

    private Void updatePushToken() {
        try {
            CmmsApi.updatePushToken(loginHandler.pushToken);
            // Set only after updatePushToken returns without throwing.
            tokenUpdated = true;
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("PeerlessLoginHandler", "CmmsApi - updatePushToken", e);
            tokenUpdated = false;
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return updatePushToken();
    }

    @Override
    protected final void onPostExecute(Void unused) {
        LoginResult result;
        super.onPostExecute(unused);
        // Example: a CmmsException with code 5 leaves tokenUpdated false, so the listener receives
        // FAILURE with 5.
        if (!tokenUpdated) {
            result = LoginResult.FAILURE;
        } else {
            result = LoginResult.SUCCESS;
        }
        LogUtils.logDebug("PeerlessLoginHandler", "UpdatePushTokenTask: " + result);
        if (loginHandler.listener != null) {
            loginHandler.listener.onPushTokenResult(result, errorCode);
        }
    }
}
