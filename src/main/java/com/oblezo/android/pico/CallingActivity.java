/*
 * Outgoing-call screen: onCreate reads the "phone_number" extra, hooks this activity into the
 * event bus and audio route callbacks, asks LoginManager to fill a CallDecision for the number,
 * then acts on its action code. Depending on that code it hands the number to the GSM dialer, asks
 * the user to confirm, shows a failure and closes, or places the call through
 * PhoneCommands.makeCall. The listener fields and audio callbacks registered in onCreate are
 * removed in onDestroy. If SIP dialogs still exist when it is destroyed, ConnectedActivity takes
 * over.
 */
package com.oblezo.android.pico;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.CallSessionUtils;
import com.oblezo.android.media.AcAudioManager;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.events.CallStateListener2;
import com.oblezo.android.pico.events.CallStateListener3;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.events.SipStateListener;
import com.oblezo.android.pico.events.StunListener;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.policy.CallDecision;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;

import java.util.TimerTask;

public class CallingActivity extends BaseCallActivity {

	CallDecision callPolicy;
	private TimerTask timeoutTask;
	private String phoneNumber;

	StunListener callStateListener = new StunResponseListener(this);
	CallStateListener2 audioRouteListener = new CallStateListener(this);
	CallStateListener3 callEventListener = new EstablishedCallListener(this);
	SipStateListener serviceListener = new TerminatedCallListener(this);

	/**
	 * Dials over the GSM path and closes this screen. The policy's dialNumber, when set, replaces
	 * the typed number, so phoneNumber holds the number actually dialled.
	 */
	final void launchCall() {
		if (callPolicy.dialNumber != null)
			phoneNumber = callPolicy.dialNumber;
		FeatureFlags.dialGsmNumber(this, phoneNumber);
		finish();
	}

	final void enableHangupButton() {
		hangupButton.setEnabled(true);
	}

	/**
	 * Undoes what onCreate set up. It clears the call-screen flag, swaps the call notification for
	 * the login-state one, releases the call lock and unmutes the ringer. It then logs the call
	 * under phoneNumber before finishing.
	 */
	public final void closeCurrentScreen() {
		FeatureFlags.callScreenActive = false;

		NotificationUtils.getInstance();
		NotificationUtils.cancelCallNotification();

		NotificationUtils.getInstance();
		NotificationUtils.showLoginStateNotification(PhoneCommands.isLoggedIn());

		CallSessionUtils.releaseCallLock();
		com.oblezo.android.infra.Ringer.unmuteRinger();
		FeatureFlags.addCurrentCallToLog(phoneNumber);
		finish();
		LogUtils.logDebug("Calling", "close closeCurrentScreen CallingActivity");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.logDebug("Calling", "onActivityResult: check resultCode = " + resultCode);
		switch (resultCode) {
		case RESULT_OK:
			break;
		default:
			LogUtils.logDebug("Calling", "onActivityResult bad response: " + resultCode);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with the call
		// screen already inflated.
		setContentView(LayoutRes.call_screen);
		super.onCreate(savedInstanceState);

		NotificationUtils.getInstance();
		NotificationUtils.cancelLoginStateNotification();

		NotificationUtils.getInstance();
		NotificationUtils.showCallNotification(CallingActivity.class);

		phoneNumber = getIntent().getStringExtra("phone_number");

		LogUtils.logDebug("Calling", "phone number = " + phoneNumber);

		// A null or empty number closes the screen at once, before any listener, lock or policy is
		// set up.
		if ((phoneNumber == null) || (phoneNumber.equals(""))) {
			finish();
		} else {
			EventBus.register(serviceListener);
			EventBus.register(callEventListener);
			EventBus.register(audioRouteListener);
			EventBus.register(callStateListener);
			AcAudioManager.getInstance().registerAvailableAudioRoutesChangedCallback(availableRoutesCallback);
			AcAudioManager.getInstance().registerCurrentAudioRouteChanged(currentRouteCallback);
			infoBarView = findViewById(IdRes.info_bar);
			displayInformationBar();
			PhApp.addCurrentCallToDB = true;
			FeatureFlags.callScreenActive = true;
			startInfraService();

			// The call lock is taken only when the call_lock_enabled resource is true;
			// closeCurrentScreen releases it.
			if (FeatureFlags.isResourceTrue(ResIds.call_lock_enabled))
				com.oblezo.android.infra.CallSessionUtils.acquireCallLock();
			// Any failure while building or filling the policy is only logged, and the switch
			// below then reads whatever callPolicy holds.
			try {
				callPolicy = new CallDecision();
				if (LoginManager.instance != null) {
					LoginManager.instance.getCallPolicy(phoneNumber, callPolicy);
					LogUtils.logDebug("Calling", "phone number = " + phoneNumber);

					String callPrefix = getIntent().getStringExtra("call_prefix");
					// The prefix goes in front of the policy's number, e.g. prefix "9" and number
					// "123" give "9123".
					if (callPrefix != null)
						callPolicy.number = callPrefix + callPolicy.number;
				}
			} catch (Throwable e) {
				LogUtils.logError("Calling", "call short number error");
			}
			showCallerName(phoneNumber);
			setCallStatus(CallStatus.OUTGOING);
			clearStatusIcon();

			boolean withVideo = getIntent().getBooleanExtra("video_enabled", false);

			// 1 dials over GSM, 2 and 3 ask the user through dialog 0, and 4 reports failure,
			// hangs up and schedules the screen to close. Any other value places a VoIP call, with
			// video if "video_enabled" was set.
			switch (callPolicy.action) {
			case 1:
				launchCall();
				break;
			case 2:
				showDialog(0);
				break;
			case 3:
				LogUtils.logDebug("Calling", "phone number = " + phoneNumber + " local calls not allowed");
				showDialog(0);
				break;
			case 4:
				LogUtils.logDebug("Calling", "phone number = " + phoneNumber + " rejected by the CMS");
				DialogHelper.show(this, getResources().getString(
						ResIds.call_failed));
				hangUp();
				(new CloseScreenTimerTask(this)).execute();
				break;
			default:
				// makeCall returning false is handled like action 4. The hang-up is guarded so
				// that the close task still runs if it throws.
				if (!PhoneCommands.makeCall(callPolicy.number, phoneNumber, withVideo)) {
					try {
						LogUtils.logDebug("Calling", "error making call to: " + phoneNumber);
						DialogHelper.show(this, getResources().getString(
								ResIds.call_failed));
						hangUp();
					} catch (Throwable e) {
						LogUtils.logErrorException("Calling", "hangup error", e);
					}
					(new CloseScreenTimerTask(this)).execute();
				}
				break;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 builds a dialog; any other id returns null.
		AlertDialog dialog = null;
		AlertDialog.Builder alertDialog = null;

		switch (id) {
		case 0:
			alertDialog = new AlertDialog.Builder(this);
			dialog = alertDialog.create();
			dialog.setMessage(getString(
					ResIds.call_policy_message));

			// The positive button is wired to CallingRetryClickListener and the negative button to
			// CallingFinishClickListener.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(
					ResIds.call_policy_confirm),
					new CallingRetryClickListener(this));

			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(
					ResIds.call_policy_cancel),
					new CallingFinishClickListener(this));
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Live SIP dialogs mean the call was set up, so the connected screen is opened before this
		// one goes away.
		if (!PhoneCommands.getDialogIds().isEmpty()) {
			Intent intent = new Intent(CallingActivity.this, ConnectedActivity.class);
			startActivity(intent);
			finish();
		}
		super.onDestroy();
		stopInfraService();
		EventBus.unregister(serviceListener);
		EventBus.unregister(callEventListener);
		EventBus.unregister(audioRouteListener);
		EventBus.unregister(callStateListener);
		AcAudioManager.getInstance().unregisterAvailableAudioRoutesChangedCallback(availableRoutesCallback);
		AcAudioManager.getInstance().unregisterCurrentAudioRouteChanged(currentRouteCallback);

		// The timeout task is cancelled so it cannot fire against a destroyed activity.
		if (timeoutTask != null)
			timeoutTask.cancel();

		timeoutTask = null;
		callStateListener = null;
		audioRouteListener = null;
		audioRouteListener = null;
		callEventListener = null;
		serviceListener = null;
		callPolicy = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the call: status and flags are reset and the call is hung up. The screen
		// closes even if hanging up throws, and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				setCallStatus(CallStatus.ENDED);
				callConnected = false;
				callRinging = false;
				hangUp();
				com.oblezo.android.infra.Ringer.unmuteRinger();
			} catch (Throwable e) {
				LogUtils.logErrorException("Calling", "hangup error", e);
			}

			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.logDebug("Calling", "onPause");
		PowerManager pm = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
		// The timeout task is cancelled only while the screen is on and closeCurrentScreen has
		// already cleared callScreenActive. With the screen off it keeps running.
		if ((pm.isScreenOn()) && (!FeatureFlags.callScreenActive)) {
			if (timeoutTask != null) {
				timeoutTask.cancel();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshScreen();
	}
}
