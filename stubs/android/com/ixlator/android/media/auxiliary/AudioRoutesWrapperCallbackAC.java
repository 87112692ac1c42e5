package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): told when a Bluetooth
 * headset becomes available as a route, or stops being one.
 */
public interface AudioRoutesWrapperCallbackAC {
	void AudioRoutesWrapperCallback(boolean bluetoothAvailable);
}
