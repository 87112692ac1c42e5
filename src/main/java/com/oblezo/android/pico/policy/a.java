package com.oblezo.android.pico.policy;

import com.oblezo.log.LogUtils;

/**
 * ACLocationManagerWrapper loads this class by its full name, so renaming or moving it breaks that
 * lookup.
 */
public class a implements com.google.android.gms.common.api.b {
	private static a instance = null;

	private a() {
		LogUtils.logDebug("ACLocationManager", "Constructor");
	}

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, which is one hour.
	 */
	private int updateIntervalMs = 1000 * 60 * 60;
	private int fastIntervalMs = 500;
	private int threshold = 20;
	private Object lock = new Object();

	private String clientName = null;

	@Override
	public final void a(final com.google.android.gms.common.a_2 connectionResult) {
		LogUtils.logDebug("ACLocationManager", "onConnectionFailed");
	}
}
