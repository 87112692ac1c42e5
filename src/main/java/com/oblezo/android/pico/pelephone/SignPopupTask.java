/*
 * Asks CmmsApi to sign the popup for the manager's username on a background thread and reports the
 * outcome on the main thread. The username is read from the manager when the task is built. signed
 * stays false on any exception, and errorCode stays -1 unless a CmmsException supplies one.
 */
package com.oblezo.android.pico.pelephone;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.oblezo.log.LogUtils;

final class SignPopupTask extends AsyncTask<Void, Void, Void> {

    private int errorCode;
    private boolean signed;
    final PelephoneManager manager;
    private final String username;

    private SignPopupTask(PelephoneManager pelephoneManager) {
        manager = pelephoneManager;
        username = pelephoneManager.username;
        errorCode = -1;
    }

    SignPopupTask(PelephoneManager pelephoneManager, byte unused) {
        this(pelephoneManager);
    }

    @Override
    protected final Void doInBackground(Void[] arrayOfVoid) {
        try {
            signed = CmmsApi.signPopup(username);
        } catch (CmmsException cmmsException) {
            errorCode = cmmsException.getErrorCode();
            LogUtils.logErrorException("PelephoneLoginHandler", "SignPopupTask", cmmsException);
        } catch (Throwable localThrowable) {
            // any other failure leaves the popup unsigned
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void Result) {
        super.onPostExecute(Result);
        // Success is derived only from signed, so an exception and a false answer from signPopup
        // both report FAILURE.
        final PelephoneResult status = !signed ? PelephoneResult.FAILURE : PelephoneResult.SUCCESS;
        LogUtils.logDebug("PelephoneLoginHandler", "SignPopupTask: " + status);
        // Skipped when no listener is set at completion.
        if (manager.listener != null)
            manager.listener.onSignPopupResult(status, errorCode);
    }
}
