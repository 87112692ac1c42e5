package com.oblezo.android.pico;

import com.oblezo.android.pico.gcm.GcmRegistrar;

/**
 * Registers for push off the UI thread.
 */
final class GcmRegisterRunnable implements Runnable {
	final PelephoneInActivity activity;

	GcmRegisterRunnable(PelephoneInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		GcmRegistrar.register();
	}
}
