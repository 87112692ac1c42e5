/*
 * After a three-second pause, clears the FORCE_NEXT_CALL_TO_GSM flag and turns outgoing-call
 * interception on or off to match whether the engine reports a login.
 */
package com.oblezo.android.pico;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.receivers.OutCallReceiver;
import com.oblezo.log.LogUtils;

final class DelayedGsmCallEnabler implements Runnable {

	@Override
	public final void run() {

		try {
			// The sleep blocks whichever thread runs this for three seconds.
			Thread.sleep(3000L);
		} catch (InterruptedException e) {

			// An interrupt only cuts the wait short; the flag is still cleared after it.
			e.printStackTrace();
		}

		LogUtils.logDebug("PicoUtils", "dialGsmNumber setCallInterceptionIntentFilter enable");

		Prefs.setBoolean(PrefKey.FORCE_NEXT_CALL_TO_GSM, false);

		OutCallReceiver.setInterceptEnabled(PhoneCommands.isLoggedIn());
	}
}
