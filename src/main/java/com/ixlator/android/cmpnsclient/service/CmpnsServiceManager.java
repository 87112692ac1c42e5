/*
 * Static entry point that starts and binds CmpnsService, starts CmpnsFailoverService alongside it,
 * and stops both again. CmpnsServiceConnection stores the bound CmpnsApi in the shared static
 * field. As a result, getService returns null until the bind completes and again after
 * stopCmpnsServices.
 */
package com.ixlator.android.cmpnsclient.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ixlator.android.cmpnsclient.util.Logger2;

public final class CmpnsServiceManager 
{
	static CmpnsApi service;
	private static final ServiceConnection serviceConnection = new CmpnsServiceConnection();

	public static CmpnsApi getService(){
		return service;
	}

	public static void startCmpnsServices(final Context parent)
	{
		// Only a completed bind sets the field, so a second call during a pending bind starts and
		// binds again.
		if(service != null)
		{
			Logger2.warn("CMPNS_SERVICE_CONNECTION", "Service is already connected");
		}
		else {
			Intent intent = new Intent(parent, CmpnsService.class);
			// Starting before binding keeps the service running after the connection is unbound.
			parent.startService(intent);
			parent.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

			Intent failoverIntent = new Intent(parent, CmpnsFailoverService.class);
			parent.startService(failoverIntent);
			Logger2.info("CMPNS_SERVICE_CONNECTION", "CmpnsService started");
		}
	}

	public static void stopCmpnsServices(final Context parent)
	{
		Logger2.info("CMPNS_SERVICE_CONNECTION", "stopC2DMService()");
		if (parent != null) {
			// Unbinding is tried even while a bind is pending, and its failure is only logged.
			// Both services are stopped in either case.
			if (serviceConnection != null) {
				try {
					parent.unbindService(serviceConnection);
				} 
				catch (Exception unbindException) 
				{
					Logger2.error("CMPNS_SERVICE_CONNECTION", "Unbind service exception", unbindException);
				}
			}
			// Cleared even if unbinding failed.
			service = null;

			Logger2.info("CMPNS_SERVICE_CONNECTION", "context.stopService()");
			Intent intent = new Intent(parent, CmpnsService.class);
			parent.stopService(intent);
			Intent failoverIntent = new Intent(parent, CmpnsFailoverService.class);
			parent.stopService(failoverIntent);
		}
	}
}
