/*
 * In-call screen for a connected call. onCreate registers a SIP state listener, a
 * channel-not-active callback, a QoS callback and audio route callbacks, all removed again in
 * onDestroy. It then shows the caller, starts the call timer and, for the GIPS engine, restores
 * the saved stream and engine volumes. closeIfNoActiveCall finishes the screen once no dialog is
 * left, or sets pendingFlag if the screen is off so that onResume can finish it later. onDestroy
 * also restores the login notification and ends push-mode handling.
 */
package com.oblezo.android.pico;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.CallSessionUtils;
import com.oblezo.android.infra.RingMode;
import com.oblezo.android.infra.Ringer;
import com.oblezo.android.infra.VibrateMode;
import com.oblezo.android.media.AcAudioManager;
import com.oblezo.android.media.AudioEngine.VeType;
import com.oblezo.android.media.AudioEngineConnection;
import com.oblezo.android.media.AudioRTPSession;
import com.oblezo.android.media.service.IAudioEngineService;
import com.oblezo.android.media.service.IQosCallback;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.model.CallerInfo;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.events.SipStateListener;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;

import java.util.List;

public class ConnectedActivity extends VideoBaseActivity {
	public String currentNumber = "";
	private Bundle savedState;
	private final int  maxRetries = (int) 0x6/*6*/;
	private final int  maxPercent = (int) 0x64/*100*/;

	/**
	 * Registered with AudioRTPSession in onCreate and removed in onDestroy.
	 */
	private IQosCallback qosCallback = new QosCallbackStub(this);

	AudioEngineConnection.ChannelNotActiveCallback channelNotActiveCallback = new ChannelNotActiveListener(
			this);

	/**
	 * Registered on the EventBus in onCreate and removed in onDestroy.
	 */
	SipStateListener callStateListener = new TerminatedCallCallbackListener(this);

	public ConnectedActivity() {
		super();
	}

	/**
	 * Nulling the reference lets showPoorQualityDialog create a fresh dialog next time.
	 */
	final void clearDialog() {
		if (qualityDialog != null) {
			qualityDialog.cancel();
			qualityDialog = null;
		}
	}

	/**
	 * Maps a percentage onto the engine's min..max volume and stores the percentage that the
	 * chosen level really equals. With min -10, max 10 and i 100, range is 21 and round(21)-10 is
	 * 11, which is clamped to 10; stored percent is (10+10)/21*100, truncated to 95. A missing
	 * service or RemoteException is rethrown unchecked through sneakyThrow.
	 */
	private static int setEngineVolume(final int i) {
		try {
		final IAudioEngineService basicHandler = AudioEngineConnection.getService();

		if (basicHandler == null) {
			LogUtils.logError("Connected", "cannot change volume, service is crashed");
			
			throw new Exception("cannot change volume");
		} else {
			try {
				final int maxVolume = basicHandler.getMaxVolume();
				final int minVolume = basicHandler.getMinVolume();
				
				double range = Math.abs(maxVolume) + Math.abs(minVolume) + 1.0;

				int outputVolume = (int)Math.round(i / 100.0 * range) - Math.abs(minVolume);		
				
				if (outputVolume < minVolume)
					outputVolume = minVolume;
				else if (outputVolume > maxVolume)
					outputVolume = maxVolume;
				
				
				int percent = (int)((Math.abs(minVolume) + outputVolume) / range * 100);
				
				LogUtils.logDebug("Connected", "change "
						+ "Audio Engine Volumee to: " + outputVolume + " range (" + minVolume + "..."
						+ maxVolume + ") = " + percent + "%");

				
				Prefs.setInt(PrefKey.IN_CALL_AUDIO_ENGINE_VOLUME, percent);
				
				return outputVolume;
			} catch (RemoteException e) {
				throw new Exception(e);
			}
		}
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Plays the poor call quality sound and vibrates, as the device settings allow
	static void alertPoorQuality(ConnectedActivity activity) {
		// valueOf needs the stored string to match a constant name exactly, or it throws.
		if (RingMode.valueOf(Prefs.getString(PrefKey.DEVICE_RING_STATE)) == RingMode.RING_ENABLED) {
			Ringer.playFile("poor_call_quality.wav", false, AcAudioManager.getInstance().getOutOfCallSpeakerState());
		}
		if (VibrateMode.valueOf(Prefs.getString(PrefKey.DEVICE_VIBRATE_STATE)) == VibrateMode.VIBRATE_ENABLED) {
			((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40L);
		}
	}

	static void showPoorQualityDialog(ConnectedActivity activity) {
		// At most one quality dialog is shown at a time until clearDialog resets the field.
		if (activity.qualityDialog == null) {
			QosErrorDialogListener listener = new QosErrorDialogListener(activity);
			activity.qualityDialog = DialogHelper.showDialog(activity, activity.getString(ResIds.poor_quality_title),
					activity.getString(ResIds.poor_quality_message), listener,
					activity.getString(ResIds.poor_quality_button), null, null, android.R.drawable.ic_dialog_alert);
		}
	}

	/**
	 * Does nothing while any dialog id exists. With the screen on it releases the call lock and
	 * finishes. With the screen off it only sets pendingFlag, and onResume finishes the activity
	 * when the screen comes back.
	 */
	public static void closeIfNoActiveCall(final BasePicoActivity uiActivity) {
		if (PhoneCommands.getDialogIds().isEmpty()) {
			NotificationUtils.getInstance().cancelCallNotification();
			com.oblezo.android.infra.Ringer.unmuteRinger();
			CallSessionUtils.releaseConnectedLock();
			LogUtils.logDebug("Connected",
					"closeCurrentScreen() - no active call - finish()");

			PowerManager pm = (PowerManager) AppContext.getContext().
					getSystemService(Context.POWER_SERVICE);
					if (pm.isScreenOn()) {
				CallSessionUtils.releaseCallLock();
				uiActivity.finish();
			} else {
				uiActivity.pendingFlag = true;
			}
		}
	}

	/**
	 * Returns true when an active session was hung up. False lets the system handle the end-call
	 * key.
	 */
	final boolean onEndCallKey() {

		boolean isHandled = false;
		if (PhoneCommands.hasActiveSession()) {
			LogUtils.logDebug("Connected", "KEYCODE_ENDCALL during active call - Hangup");
			try {
				hangUp();
				NotificationUtils.getInstance()
						.cancelCallNotification();
			} catch (final Throwable e) {
				LogUtils.logErrorException("Connected", "hangup error", e);
			}
			isHandled = true;
		} else {
			// incoming call or no call - let the system end it
			LogUtils.logDebug("Connected",
					"KEYCODE_ENDCAll and no incoming/active call - default action");
			isHandled = false;
		}
		return isHandled;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The layout is set before super.onCreate, like in CallingActivity.
		setContentView(LayoutRes.call_screen);
		LogUtils.logDebug("Connected", "onCreate()");
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		PhApp.setCurrentActivity(this);

		EventBus.register(callStateListener);
		AudioEngineConnection.registerChannelNotActiveCallback(channelNotActiveCallback);
		AudioRTPSession.registerChannelQualityOfServiceCallback(qosCallback);
		AcAudioManager.getInstance().registerAvailableAudioRoutesChangedCallback(availableRoutesCallback);
		AcAudioManager.getInstance().registerCurrentAudioRouteChanged(this.currentRouteCallback);


		statusIndicator.iconResId = DrawableIds.status_connected;
		displayInformationBar();
		setCallStatus(CallStatus.CONNECTED);
		infoBarView = findViewById(IdRes.info_bar);

		stopInfraService();

		if (FeatureFlags.isResourceTrue(ResIds.connected_lock_enabled))
			CallSessionUtils.acquireConnectedLock();

		// The caller name is set only when exactly one dialog exists. The name comes from
		// CallerInfo's display name, or falls back to the dialog's call id when no details are
		// found.
		if (PhoneCommands.getDialogIds().size() == 1) {
			List<String> dialogIds = PhoneCommands.getDialogIds();
			String dialogId;
			if (dialogIds.size() == 1) // there should be only one
				dialogId = dialogIds.get(0);
			else
				dialogId = PhoneCommands.getActiveDialogId();
			final CallerInfo call = PhoneCommands.getCallDetails(PhoneCommands
					.findSessionById(dialogId));
			
			String callId;
			if (call == null) {
				callId = PhoneCommands.getDialogCallId(dialogId);
			}
			else {
				callId = call.getDisplayName();
			}
			showCallerName(callId);
		}


		clearStatusIcon();

		startCallTimer();

		NotificationUtils.getInstance()
				.cancelLoginStateNotification();

		// Volumes are restored only for the GIPS engine, from percentages saved in Prefs.
		if (PhApp.veType == VeType.GIPS) {
			int volume = Prefs.getInt(PrefKey.IN_CALL_STREAM_VOLUME);
			int audioEngineVolume = Prefs.getInt(PrefKey.IN_CALL_AUDIO_ENGINE_VOLUME);

		// stream volume
		AudioManager audioManager = (AudioManager)AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
		try {
			int maxVolume = ((AudioManager)AppContext.getContext().getSystemService(Context.AUDIO_SERVICE)).
					getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			int minVolume = 0;

			double range = Math.abs(maxVolume) + Math.abs(minVolume) + 1.0;

			// Same mapping as setEngineVolume with min 0. With max 5 and saved 60, range is 6 and
			// round(3.6) gives 4, and 66 is stored back, so the saved value snaps to a level the
			// stream can hold.
			int outputVolume = (int)Math.round(volume / 100.0 * range) - Math.abs(minVolume);

			if (outputVolume < minVolume)
				outputVolume = minVolume;
			else if (outputVolume > maxVolume)
				outputVolume = maxVolume;
			
			int percent = (int)((Math.abs(minVolume) + outputVolume) / range * 100);
	
			LogUtils.logDebug("Connected", "change "
					+ "Stream Volume to: " + outputVolume + " range (" + minVolume + "..."
					+ maxVolume + ") = " + percent + "%");

			Prefs.setInt(PrefKey.IN_CALL_STREAM_VOLUME, percent);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, outputVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} catch (Exception e) {
			LogUtils.logError("Connected", "probelm setting stream volume " + e);
		}

		// engine volume
		try {
			// volume is reused here to hold the engine level that is applied to the active dialog.
			volume = setEngineVolume(audioEngineVolume);

			PhoneCommands.setVolume(PhoneCommands.getActiveDialogId(), volume);

		} catch (Exception e) {
			LogUtils.logError("Connected", "probelm setting audio engine volume " + e);
		}
		}

		// With the call lock enabled and the speaker off, the lock is released and taken again, so
		// it is held while this screen shows.
		if (FeatureFlags.isResourceTrue(ResIds.call_lock_enabled) && !speakerOn) {
			com.oblezo.android.infra.CallSessionUtils.releaseCallLock();
			com.oblezo.android.infra.CallSessionUtils.acquireCallLock();
		}

		// The call may have ended while this screen was starting, so the screen closes at once if
		// no dialog remains.
		if (PhoneCommands.callEnded)
			closeIfNoActiveCall(this);


		LogUtils.logDebug("Connected", "end of onCreate()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.logDebug("Connected", "ondesttroy");
		clearDialog();

		EventBus.unregister(callStateListener);
		AudioEngineConnection.unregisterChannelNotActiveCallback(channelNotActiveCallback);
		AudioRTPSession.unregisterChannelQualityOfServiceCallback(qosCallback);
		AcAudioManager.getInstance().unregisterAvailableAudioRoutesChangedCallback(availableRoutesCallback);
		AcAudioManager.getInstance().unregisterCurrentAudioRouteChanged(currentRouteCallback);

		NotificationUtils.getInstance().cancelCallNotification();

		// After a push-mode call the flag is cleared. If the call was not taken in the foreground,
		// the app is marked closed and restarted; otherwise the push flags are cleared and login
		// starts.
		if (Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
			Prefs.setBoolean(PrefKey.PUSH_MODE_CALL, false);
			NotificationUtils.getInstance().showLoginStateNotification(
					PhoneCommands.isLoggedIn());

			if (!Prefs.getBoolean(PrefKey.PUSH_CALL_IN_FOREGROUND)) {
				Prefs.setBoolean(PrefKey.APP_OPEN, false);
				FeatureFlags.restartApp();
			} else {
				Prefs.setBoolean(PrefKey.PUSH_MODE_ACTIVE, false);
				Prefs.setBoolean(PrefKey.PUSH_CALL_IN_FOREGROUND, false);
				LoginManager.startLogin();
			}
		} else {
			NotificationUtils.getInstance().showLoginStateNotification(
					PhoneCommands.isLoggedIn());
		}


	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		LogUtils.logDebug("Connected", "connected screen key down code: "
				+ keyCode + " event: " + event);

		switch (keyCode) {
		case KeyEvent.KEYCODE_ENDCALL:
			return onEndCallKey();

		case KeyEvent.KEYCODE_BACK:
			// Back first closes the keypad if it is open. Otherwise it moves the task to the
			// background without finishing, so the call and this screen stay alive.
			if (keypadShown) {
				if (hangupButton != null) {
					hangupButton.setSelected(false);
				}
				hideKeypad();
				restoreCallButtons();
			} else {
				moveTaskToBack(true);
			}
			return true;

		default:
			break;
		}

		// Keys other than back and end call are reported unhandled without going to super.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A pending incoming call takes priority. Next, a close deferred by closeIfNoActiveCall is
		// finished. An active session or push call re-takes the lock and refreshes, and anything
		// else closes the screen.
		if (PhoneCommands.hasPendingCall()
				&& IncomingCallActivity.isShowing) {
			LogUtils.logDebug("Connected", "restart incoming call ");
			final Intent intent = new Intent(AppContext.getContext(),
					IncomingCallActivity.class);
			startActivity(intent);
		} else if (pendingFlag) {
				com.oblezo.android.infra.CallSessionUtils.releaseCallLock();
				finish();
		} else if (PhoneCommands.hasActiveSession()
				|| Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
			if (FeatureFlags.isResourceTrue(ResIds.call_lock_enabled) && !speakerOn) {
				com.oblezo.android.infra.CallSessionUtils.acquireCallLock();
			}

			refreshScreen();
		} else {
			// no session
			LogUtils.logInfo("Connected", "no active call in onresume");
			closeIfNoActiveCall(this);
		}
	}

	private BroadcastReceiver headsetReceiver = new BluetoothReceiver(this);

   /**
    * The unchecked cast to T lets a checked throwable leave without being declared. The
    * RuntimeException return type only lets callers write throw sneakyThrow(t), because the method
    * never returns normally.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
