package com.oblezo.android.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.media.service.AudioEngineService;
import com.oblezo.android.media.service.IAudioEngineService;
import com.oblezo.android.media.service.IAudioEngineService$Stub;
import com.oblezo.android.media.service.IRemoteServiceCallback;
import com.oblezo.log.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts and binds the audio service, and holds the binder that the app's media code calls through.
 * When connected it takes the routes the service reports to AcAudioManager; a channel that stops
 * receiving RTP is reported to the registered ChannelNotActiveCallbacks.
 */
public final class AudioEngineConnection implements ServiceConnection {
	private static final String TAG = "AudioEngineConnection";

	/** Told the channel that stopped receiving RTP. */
	public interface ChannelNotActiveCallback {
		void channelNotActive(int channelId);
	}

	private static final AudioEngineConnection connection = new AudioEngineConnection();
	private static volatile IAudioEngineService service;
	private static boolean bound;
	private static final List<ChannelNotActiveCallback> channelNotActiveCallbacks = new CopyOnWriteArrayList<>();

	/** What the service calls when a channel that AudioRTPSession started stops receiving RTP. */
	static final IRemoteServiceCallback.Stub channelNotActiveRelay = new IRemoteServiceCallback.Stub() {
		@Override
		public void channelNotActive(int channelId, boolean notActive) {
			if (notActive) {
				for (ChannelNotActiveCallback c : channelNotActiveCallbacks) {
					c.channelNotActive(channelId);
				}
			}
		}
	};

	private AudioEngineConnection() {
	}

	/** The bound service, or null while it is not connected. */
	public static IAudioEngineService getService() {
		return service;
	}

	public static synchronized void startAudioService() {
		if (bound) {
			return;
		}
		Context context = AppContext.getContext();
		Intent intent = new Intent(context, AudioEngineService.class);
		context.startService(intent);
		bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		LogUtils.logDebug(TAG, "audio service bound: " + bound);
	}

	public static synchronized void stopService() {
		Context context = AppContext.getContext();
		if (bound) {
			context.unbindService(connection);
			bound = false;
		}
		service = null;
		context.stopService(new Intent(context, AudioEngineService.class));
	}

	public static void registerChannelNotActiveCallback(ChannelNotActiveCallback callback) {
		channelNotActiveCallbacks.add(callback);
	}

	public static void unregisterChannelNotActiveCallback(ChannelNotActiveCallback callback) {
		channelNotActiveCallbacks.remove(callback);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		IAudioEngineService s = IAudioEngineService$Stub.asInterface(binder);
		try {
			s.registerAudioRouteChangeWrapperCallback(AcAudioManager.getInstance().routeChangedCallback);
			s.registerAudioRoutesCallback(AcAudioManager.getInstance().routesCallback);
		} catch (RemoteException e) {
			LogUtils.logErrorException(TAG, "cannot register the route callbacks", e);
		}
		service = s;
		LogUtils.logInfo(TAG, "audio service connected");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
		LogUtils.logWarn(TAG, "audio service disconnected");
	}
}
