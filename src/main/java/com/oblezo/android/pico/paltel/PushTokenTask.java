/*
 * Runs CmmsApi.updatePushToken with the handler's pushToken on a background thread and reports the
 * outcome to the handler's listener on the UI thread. The two result fields are written in
 * doInBackground and read in onPostExecute.
 */
package com.oblezo.android.pico.paltel;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.oblezo.log.LogUtils;

/**
 * Sends the handler's push token to the server.
 */
final class PushTokenTask extends AsyncTask {

    final LoginHandler handler;
    private boolean tokenUpdated;
    private int errorCode;

    private PushTokenTask(LoginHandler loginHandler) {
        // The code stays -1 unless a CmmsException is caught, and listeners read -1 as no server
        // code.
        errorCode = -1;
        handler = loginHandler;
    }

    /**
     * The byte argument is not used; this is the constructor the handler calls.
     */
    PushTokenTask(LoginHandler loginHandler, byte byte0) {
        this(loginHandler);
    }

    private Void updateInBackground() {
        try {
            CmmsApi.updatePushToken(handler.pushToken);
            // Set only after the call returns without a CmmsException.
            tokenUpdated = true;
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("PaltelLoginHandler", "PushTokenTask", e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return updateInBackground();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute((Void) obj);
        LoginResult loginResult = tokenUpdated ? LoginResult.SUCCESS : LoginResult.FAILURE;
        LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("PushTokenTask: ").append(loginResult).toString());
        // The listener is null after an activity's onDestroy, and the result is then dropped.
        if (handler.listener != null) {
            handler.listener.onPushTokenResult(loginResult, errorCode);
        }
    }
}
