/*
 * Receives the bind callbacks for the Cmpns service and publishes the resulting CmpnsApi in
 * CmpnsServiceManager.service, where getService returns it.
 */
package com.ixlator.android.cmpnsclient.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixlator.android.cmpnsclient.util.Logger2;

final class CmpnsServiceConnection implements ServiceConnection {
	@Override
	public void onServiceConnected(final ComponentName className, final IBinder binder) {
		// A same-process binder yields the stub itself; otherwise the result is a CmpnsApiProxy.
		CmpnsServiceManager.service = CmpnsApiStub.asInterface(binder);
		Logger2.info("CMPNS_SERVICE_CONNECTION", "**********************************");
		Logger2.info("CMPNS_SERVICE_CONNECTION", "* CmpnsService service connected *");
		Logger2.info("CMPNS_SERVICE_CONNECTION", "*********************************");
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) 
	{
		// Only logs; CmpnsServiceManager.service keeps its last value here.
		Logger2.info("CMPNS_SERVICE_CONNECTION", "CmpnsService service disconnected");
	}
}
