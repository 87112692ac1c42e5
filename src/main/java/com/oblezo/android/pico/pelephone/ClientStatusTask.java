/*
 * Runs the client-status lookup for PelephoneManager on a background thread and reports the result
 * on the main thread. The username is read from the manager when the task is built. doInBackground
 * stores the status, or a CmmsException's error code. onPostExecute then saves the flag, fires
 * EventBus.notifyStatusChanged and passes both values to the manager's listener.
 */
package com.oblezo.android.pico.pelephone;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

final class ClientStatusTask extends AsyncTask<Void, Void, Void> {

    private int errorCode;
    private int status;
    final PelephoneManager manager;
    private final String username;

    private ClientStatusTask(PelephoneManager pelephoneManager) {
        manager = pelephoneManager;
        username = pelephoneManager.username;
        // -1 marks both values as unset; status stays -1 when getClientStatus throws, which the
        // log line and PelephoneLoginActivity treat as failure.
        status = -1;
        errorCode = -1;
    }

    ClientStatusTask(PelephoneManager pelephoneManager, byte unused) {
        this(pelephoneManager);
    }

    @Override
    protected final Void doInBackground(Void[] arrayOfVoid) {
        try {
            status = CmmsApi.getClientStatus(username);
        } catch (CmmsException cmmsException) {
            errorCode = cmmsException.getErrorCode();
            LogUtils.logErrorException("PelephoneLoginHandler", "GetClientStatusTask", cmmsException);
        } catch (Throwable localThrowable) {
            // any other failure leaves the status at -1
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void Result) {
        super.onPostExecute(Result);
        LogUtils.logDebug("PelephoneLoginHandler", "GetClientStatusTask: " + (status == -1 ? PelephoneResult.FAILURE : PelephoneResult.SUCCESS));

        // Only status 1 enables the flag; a failure (-1) or any other status clears it.
        Prefs.setBoolean(PrefKey.PELEPHONE_IN_ENABLED, status == 1);

        Prefs.getBoolean(PrefKey.PELEPHONE_IN_ENABLED);
        EventBus.notifyStatusChanged();

        // The listener is read when the task finishes, so clearing it with setListener(null) in
        // the meantime drops the result.
        if (manager.listener != null)
            manager.listener.onClientStatusResult(status, errorCode);
    }
}
