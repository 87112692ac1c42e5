/*
 * Tells the push service that the app has closed. It first stops the keep-alive timer so that no
 * keep-alive follows the close event. It then reports the event with the stored registration id
 * and the current login credentials, and blocks its thread for two seconds. Nothing is sent when
 * the service is not bound, and a RemoteException or any other Throwable is only logged, never
 * thrown to the caller.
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

final class AppClosedNotifier implements Runnable {
    @Override
    public final void run() {
        try {
            LogUtils.logDebug("C2dmUtils", "stoping keep alive timer");
            C2dmUtils.stopKeepAliveTimer();

            LogUtils.logDebug("C2dmUtils", "appClosed sent to server");
            CmpnsApi cmpnsApi = CmpnsServiceManager.getService();
            if (cmpnsApi != null) {
                DeviceCredentials credentials = LoginManager.getCredentials();
                String deviceRegistrationId = Prefs.getString(PrefKey.DEVICE_REGISTRATION_ID);
                try {
                    cmpnsApi.onRemoteEvent(deviceRegistrationId, credentials.getUsername(), credentials.getPassword());
                } catch (RemoteException exception) {
                    LogUtils.logError("C2dmUtils", "oops " + exception);
                }
                try {
                    // An interruption ends the two-second wait early and is swallowed.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            }
        } catch (Throwable t) {
            LogUtils.logErrorException("C2dmUtils", "Oops", t);
        }

    }
}
