package com.oblezo.android.infra;

import android.content.Context;
import android.os.Vibrator;

import java.util.TimerTask;

/**
 * Runs every 100 ms while the ringtone plays: when the device should vibrate for calls, it
 * vibrates for a second at the start of every two.
 */
final class VibrateTask extends TimerTask {
	private static final int TICKS_PER_CYCLE = 20;
	private static final long VIBRATE_MS = 1000;
	private int tick;

	@Override
	public void run() {
		if (tick++ % TICKS_PER_CYCLE != 0) {
			return;
		}
		Context context = AppContext.getContext();
		if (Ringer.getVibrateState(context) == VibrateMode.VIBRATE_ENABLED) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_MS);
		}
	}

	@Override
	public boolean cancel() {
		boolean cancelled = super.cancel();
		((Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE)).cancel();
		return cancelled;
	}
}
