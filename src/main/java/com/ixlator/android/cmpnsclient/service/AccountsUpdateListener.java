/*
 * Reacts to account changes: once CmpnsService.hasGoogleAccount reports a Google account, it
 * cancels the service's alarm, releases its CPU and Wi-Fi locks, unregisters itself and restarts
 * the service in AndroidVersion.OS_2_2_AND_UP mode.
 */
package com.ixlator.android.cmpnsclient.service;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;

import com.ixlator.android.cmpnsclient.util.Logger2;

final class AccountsUpdateListener implements OnAccountsUpdateListener {

	final CmpnsService service;

	AccountsUpdateListener(final CmpnsService service) {
		this.service = service;
	}

	@Override
	public void onAccountsUpdated(final Account[] accounts) {
		Logger2.info("CmpnsService", "on Accounts Updated");

		// Without a Google account nothing changes and the listener stays registered.
		if (CmpnsService.hasGoogleAccount(service)) {
			C2DMServiceConfiguration config = service.storage.getConfiguration();
			CmpnsAlarmAndLocks.cancelAlarm(service);
			CmpnsAlarmAndLocks.releaseCpuLock(config.getCpuMode());
			CmpnsAlarmAndLocks.releaseWifiLock(config.getWifiMode());
			service.removeAccountListener();

			config.setMode(AndroidVersion.OS_2_2_AND_UP);
			service.initService(config, true);
		}
	}
}
