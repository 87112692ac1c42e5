/*
 * Sends one keep-alive to the push service by reporting the remote-event-cleared call with the
 * stored device registration id and the current login credentials. When the service is not bound,
 * nothing is sent and only the start line is logged. A RemoteException or any other Throwable is
 * only logged, so callers never see an exception.
 */
package com.oblezo.android.pico.c2dm;

import android.os.RemoteException;

import com.ixlator.android.cmpnsclient.service.CmpnsApi;
import com.ixlator.android.cmpnsclient.service.CmpnsServiceManager;
import com.oblezo.android.pico.model.DeviceCredentials;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

final class KeepAliveSender implements Runnable {
    @Override
    public final void run() {
        try {
            LogUtils.logDebug("C2dmUtils", "send keep alive");

            CmpnsApi cmpnsApi = CmpnsServiceManager.getService();
            if (cmpnsApi != null) {
                DeviceCredentials credentials = LoginManager.getCredentials();
                String deviceRegistrationId = Prefs.getString(PrefKey.DEVICE_REGISTRATION_ID);
                try {
                    cmpnsApi.onRemoteEventCleared(deviceRegistrationId, credentials.getUsername(), credentials.getPassword());
                    LogUtils.logDebug("C2dmUtils", "keep alive sent");
                } catch (RemoteException exception) {
                    LogUtils.logError("C2dmUtils", "oops " + exception);
                }
            }
        } catch (Throwable t) {
            LogUtils.logErrorException("C2dmUtils", "Oops", t);
        }
    }
}
