/*
 * Service whose only work is to start CmpnsService when it is created; onBind returns null, so
 * binding to it gives no interface.
 */
package com.ixlator.android.cmpnsclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixlator.android.cmpnsclient.util.Logger2;

public class CmpnsFailoverService extends Service{
    @Override
    public IBinder onBind(Intent intent) {
        Logger2.debug("CmpnsFailoverService", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        Logger2.debug("CmpnsFailoverService", "onCreate");
        Intent serviceIntent = new Intent(this, CmpnsService.class);
        startService(serviceIntent);
        super.onCreate();
    }

}
