package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): told the route that the
 * audio took, 0 receiver, 1 speaker, 2 Bluetooth.
 */
public interface AudioRouteChangeWrapperCallbackAC {
	void AudioRouteChangeWrapperCallback(int route);
}
