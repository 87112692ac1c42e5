package com.oblezo.android.infra;

import java.util.TimerTask;

/**
 * A timeout on Ringer's timer that ends the ringback when it fires.
 */
final class RingbackTask extends TimerTask {
	@Override
	public void run() {
		Ringer.stopRingback();
	}
}
