/*
 * Restarts the push service after a five-second pause. It logs off, rebuilds
 * C2dmUtils.serviceConfig from the push uid, stored username and transport, and hands that
 * configuration to the service if it is bound. It then re-initialises push and starts missed-call
 * syncing. The configuration must be rebuilt first because updateConfiguration reads that shared
 * static field. A RemoteException is logged and the remaining steps still run.
 */
package com.oblezo.android.pico.c2dm;

import android.os.RemoteException;

import com.ixlator.android.cmpnsclient.service.CmpnsApi;
import com.ixlator.android.cmpnsclient.service.CmpnsServiceManager;
import com.ixlator.android.cmpnsclient.service.MissedCallSync;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

final class ServiceStartTask implements Runnable {
    @Override
    public final void run() {
        // wait a few seconds before restarting the service
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }
        C2dmUtils.logoff();
        C2dmUtils.createServiceConfiguration(C2dmUtils.appContext.getString(ResIds.pushUid),
                        Prefs.getString(PrefKey.UPC_USERNAME), C2dmUtils.appContext.getString(ResIds.pushTransport));

        // hand the configuration to the service again
        try {
            CmpnsApi api = CmpnsServiceManager.getService();
            if(api != null) {
                api.updateConfiguration(C2dmUtils.serviceConfig);
            }
        } catch(RemoteException exception) {
            LogUtils.logErrorException("C2dmUtils", "Unable to init the service!", exception);
        }

        C2dmUtils.initPushService();
        MissedCallSync.startSyncThread(AppContext.getContext());
    }
}
