package com.ixlator.android.media;

import android.content.Context;
import android.util.Log;

import com.ixlator.android.media.auxiliary.AcmveApi;
import com.ixlator.android.media.auxiliary.AudioRouteChangeWrapperCallbackAC;
import com.ixlator.android.media.auxiliary.AudioRoutesWrapperCallbackAC;

/**
 * Stand-in for the native voice engine (see README, Stand-ins): its side of AudioIF. The engine
 * (AcmveApi) drives the device through AudioIF's *OS methods, as the native code does, and AudioIF
 * reports route, Bluetooth and interruption events here, where the registered callbacks get them.
 */
public final class AudioEngineAC {
	private static final String TAG = "AudioEngineAC";
	/** Sample rate of the engine's audio unit. */
	private static final int SAMPLE_RATE = 16000;

	public static Context _context;
	public static volatile AudioRouteChangeWrapperCallbackAC routeChangeCallback;
	public static volatile AudioRoutesWrapperCallbackAC routesCallback;
	public static volatile boolean bluetoothAvailable;
	/** Whether the engine has a started channel, so that device audio should run. */
	private static boolean audioWanted;

	private AudioEngineAC() {
	}

	public static void nDebugPrint(String message) {
		Log.d(TAG, message);
	}

	/** The microphone's digital gain. */
	public static void setGainControl(int gain) {
		AcmveApi.setDigitalGain(true, gain);
	}

	/** With reInitAudio, rebuilds the device audio after a phone call, restarting it if it ran. */
	public static void deInitAudio() {
		AudioIF.audioStopOS();
	}

	public static void reInitAudio() {
		if (audioWanted) {
			AudioIF.audioStartOS(AudioIF.requiredAudioRoute);
		}
	}

	// --- what the engine calls in AudioIF ---

	/** The engine plays and records through its own audio unit, not AudioRecord and AudioTrack. */
	public static int audioInit(Context context) {
		_context = context.getApplicationContext();
		if (AudioIF.audioInitOS(1, SAMPLE_RATE, SAMPLE_RATE, 1) != 0) {
			return -1;
		}
		return AudioIF.initAudioSessionAndInterruptionOS();
	}

	public static int audioTerminate() {
		audioWanted = false;
		AudioIF.deInitAudioSessionAndInterruptionOS();
		return AudioIF.audioTerminateOS();
	}

	public static int audioStart() {
		audioWanted = true;
		return AudioIF.audioStartOS(AudioIF.requiredAudioRoute);
	}

	public static int audioStop() {
		audioWanted = false;
		return AudioIF.audioStopOS();
	}

	public static int setAudioRoute(int route) {
		return AudioIF.setAudioRouteOS(route);
	}

	public static int getAudioRoute() {
		return AudioIF.getAudioRouteOS();
	}

	public static int setLoudspeaker(boolean enable) {
		return AudioIF.audioSetLoudspeakerOS(enable ? 1 : 0);
	}

	public static boolean isLoudspeaker() {
		return AudioIF.audioIsLoudspeakerOS() == 1;
	}

	public static int setVolume(int volume) {
		return AudioIF.setVolume(Math.max(0, volume));
	}

	public static int getVolume() {
		return AudioIF.getVolume();
	}

	public static int getMaxVolume() {
		return AudioIF.getMaxVolume();
	}

	public static int setVolumeUIFlag(boolean flag) {
		AudioIF.flagUseVolumeUI = flag;
		return 0;
	}

	// --- what AudioIF reports to the engine ---

	static void audioRouteChange(int newRoute) {
		AudioRouteChangeWrapperCallbackAC callback = routeChangeCallback;
		if (callback != null) {
			callback.AudioRouteChangeWrapperCallback(newRoute);
		}
	}

	static void bluetoothListener(int mode) {
		bluetoothAvailable = mode == 1;
		AudioRoutesWrapperCallbackAC callback = routesCallback;
		if (callback != null) {
			callback.AudioRoutesWrapperCallback(bluetoothAvailable);
		}
	}

	static void interruptionListener(int mode) {
		nDebugPrint(mode == 0 ? "audio interrupted by a call" : "interruption ended");
	}

	static void uiModeDetect(int mode) {
		nDebugPrint("ui mode changed");
	}
}
