package com.oblezo.android.media;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.RemoteException;

import com.oblezo.android.media.service.IAudioEngineService;
import com.oblezo.android.media.service.IAudioRouteChangedCallback;
import com.oblezo.android.media.service.IAudioRoutesCallback;
import com.oblezo.log.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The call audio routes as the screens see them: it sets the route through the audio service,
 * keeps the route and the Bluetooth availability that the service reports, and tells the
 * registered listeners when either changes.
 */
public final class AcAudioManager {
	private static final String TAG = "AcAudioManager";

	/** HEADSET is the phone's earpiece; the ordinals are the engine's route codes. */
	public enum AudioRoute {
		HEADSET,
		SPEAKER,
		BLUETOOTH
	}

	public interface CurrentAudioRouteChanged {
		void currentAudioRouteChanged();
	}

	public interface AvailableAudioRoutesChanged {
		void availableRoutesChanged();
	}

	private static final AcAudioManager instance = new AcAudioManager();

	private final List<CurrentAudioRouteChanged> routeListeners = new CopyOnWriteArrayList<>();
	private final List<AvailableAudioRoutesChanged> routesListeners = new CopyOnWriteArrayList<>();
	private volatile AudioRoute currentRoute = AudioRoute.HEADSET;
	private volatile boolean bluetoothAvailable;
	private volatile boolean outOfCallSpeaker;
	private ToneGenerator beeper;

	final IAudioRouteChangedCallback.Stub routeChangedCallback = new IAudioRouteChangedCallback.Stub() {
		@Override
		public void AudioRouteChangeWrapperCallback(int route) {
			if (route >= 0 && route < AudioRoute.values().length) {
				setCurrentAudioRoute(AudioRoute.values()[route]);
			}
		}
	};

	final IAudioRoutesCallback.Stub routesCallback = new IAudioRoutesCallback.Stub() {
		@Override
		public void AudioRoutesWrapperCallback(boolean available) {
			bluetoothAvailable = available;
			for (AvailableAudioRoutesChanged l : routesListeners) {
				l.availableRoutesChanged();
			}
		}
	};

	public static AcAudioManager getInstance() {
		return instance;
	}

	private AcAudioManager() {
	}

	public AudioRoute getCurrentAudioRoute() {
		return currentRoute;
	}

	/** Records the route without asking the engine for it, and tells the listeners. */
	public void setCurrentAudioRoute(AudioRoute route) {
		currentRoute = route;
		for (CurrentAudioRouteChanged l : routeListeners) {
			l.currentAudioRouteChanged();
		}
	}

	/**
	 * Asks the engine for the route; the listeners hear of it when the engine has taken it. The
	 * speaker choice also holds for the tones played outside a call.
	 */
	public void setAudioRoute(AudioRoute route) {
		outOfCallSpeaker = route == AudioRoute.SPEAKER;
		IAudioEngineService service = AudioEngineConnection.getService();
		if (service == null) {
			LogUtils.logWarn(TAG, "The Audio Engine Service is unavailable");
			return;
		}
		try {
			int result = service.setAudioRoute(route.ordinal());
			LogUtils.logDebug(TAG, "setAudioRoute " + route + " = " + result);
		} catch (RemoteException e) {
			LogUtils.logErrorException(TAG, "setAudioRoute", e);
		}
	}

	public boolean isBluetoothAvailable() {
		return bluetoothAvailable;
	}

	public boolean getOutOfCallSpeakerState() {
		return outOfCallSpeaker;
	}

	public void setOutOfCallSpeakerState(boolean speaker) {
		outOfCallSpeaker = speaker;
	}

	/** The call-waiting tone, for a call that comes in during another. */
	public synchronized void startIncomingCallBeeping() {
		if (beeper == null) {
			beeper = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
			beeper.startTone(ToneGenerator.TONE_SUP_CALL_WAITING);
		}
	}

	public synchronized void stopIncomingCallBeeping() {
		if (beeper != null) {
			beeper.stopTone();
			beeper.release();
			beeper = null;
		}
	}

	public void registerCurrentAudioRouteChanged(CurrentAudioRouteChanged listener) {
		routeListeners.add(listener);
	}

	public void unregisterCurrentAudioRouteChanged(CurrentAudioRouteChanged listener) {
		routeListeners.remove(listener);
	}

	public void registerAvailableAudioRoutesChangedCallback(AvailableAudioRoutesChanged listener) {
		routesListeners.add(listener);
	}

	public void unregisterAvailableAudioRoutesChangedCallback(AvailableAudioRoutesChanged listener) {
		routesListeners.remove(listener);
	}
}
