/*
 * Fetches the popup details for the manager's username on a background thread and hands them to
 * the manager's listener on the main thread. The username is read from the manager when the task
 * is built. A CmmsException leaves popup null and records its error code. Any other throwable
 * leaves popup null with errorCode still -1.
 */
package com.oblezo.android.pico.pelephone;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.CallDetails2;
import com.oblezo.log.LogUtils;

final class PopupFetchTask extends AsyncTask<Void, Void, Void> {

    private int errorCode;
    private CallDetails2 popup;
    final PelephoneManager manager;
    private final String username;

    private PopupFetchTask(PelephoneManager pelephoneManager) {
        manager = pelephoneManager;
        username = pelephoneManager.username;
        errorCode = -1;
    }

    PopupFetchTask(PelephoneManager pelephoneManager, byte unused) {
        this(pelephoneManager);
    }

    @Override
    protected final Void doInBackground(Void[] arrayOfVoid) {
        try {
            popup = CmmsApi.getPopup(username);
        } catch (CmmsException cmmsException) {
            errorCode = cmmsException.getErrorCode();
            LogUtils.logErrorException("PelephoneLoginHandler", "GetPopupTask", cmmsException);
        } catch (Throwable localThrowable) {
            // any other failure leaves the popup null
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void Result) {
        super.onPostExecute(Result);
        final PelephoneResult status = popup == null ? PelephoneResult.FAILURE : PelephoneResult.SUCCESS;

        // Delivered only if a listener is set when the task finishes; PelephoneLoginActivity
        // treats a null popup as an error.
        if (manager.listener != null) manager.listener.onPopupResult(popup, errorCode);
    }

}
