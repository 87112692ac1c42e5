/*
 * Runs CmmsApi.updateClientStatus off the UI thread, for the username captured at construction and
 * the manager's popupCode read when the task runs. It records any CmmsException's error code,
 * then, on the UI thread, stores the IN-enabled flag, announces the change and reports the outcome
 * to the manager's listener. The byte-argument constructor is the only non-private entry, and its
 * byte is ignored.
 */
package com.oblezo.android.pico.pelephone;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

/**
 * Sets the account's client status to the manager's popup code. On success IN enabled is stored
 * as code == 1, as ClientStatusTask stores a fetched status.
 */
final class PopupWithCodeTask extends AsyncTask<Void, Void, Void> {

    private int errorCode;
    private boolean updated;
    final PelephoneManager manager;
    private final String username;

    private PopupWithCodeTask(PelephoneManager pelephoneManager) {
        manager = pelephoneManager;
        username = pelephoneManager.username;
        // -1 is the reported code unless a CmmsException replaces it, which matches
        // SignUpSession's "none caught".
        errorCode = -1;
    }

    PopupWithCodeTask(PelephoneManager pelephoneManager, byte unused) {
        this(pelephoneManager);
    }

    @Override
    protected final Void doInBackground(Void[] arrayOfVoid) {
        try {
            updated = CmmsApi.updateClientStatus(username, manager.popupCode);
        } catch (CmmsException cmmsException) {
            errorCode = cmmsException.getErrorCode();
            LogUtils.logErrorException("PelephoneLoginHandler", "PopupWithCodeTask", cmmsException);
        } catch (Throwable localThrowable) {
            // any other failure leaves the status unchanged
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void Result) {
        super.onPostExecute(Result);
        // updated stays false after any exception, so every failure path reports FAILURE.
        final PelephoneResult status = !updated ? PelephoneResult.FAILURE : PelephoneResult.SUCCESS;
        LogUtils.logDebug("PelephoneLoginHandler", "PopupWithCodeTask: " + status);
        if (updated) {
            // This is stored only on success: code 1 gives true, and any other code gives false.
            Prefs.setBoolean(PrefKey.PELEPHONE_IN_ENABLED, manager.popupCode == 1);
            EventBus.notifyStatusChanged();
        }
        if (manager.listener != null)
            manager.listener.onRegistrationResult(status, errorCode);
    }
}
