/*
 * Runs the ringing screen for an incoming call. onCreate records this instance as the one showing,
 * rings, beeps or vibrates, schedules a ring timeout, loads caller details into static fields,
 * optionally notifies a remote SIP client, and wires the accept, reject and video buttons and
 * event listeners. Accepting takes one of three paths: a push-mode call that must be placed from
 * stored push data, a plain accept that opens ConnectedActivity, or acceptPushCall when the
 * open-on-accept feature is on and the user is not logged in. onDestroy undoes the registrations.
 * It clears caller state and stops ringing only when no call is pending and push mode is off.
 */
package com.oblezo.android.pico;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.CallSessionUtils;
import com.oblezo.android.infra.Ringer;
import com.oblezo.android.media.AcAudioManager;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.c2dm.PushData;
import com.oblezo.android.pico.contacts.CallLogManager;
import com.oblezo.android.pico.contacts.CallLogRecord;
import com.oblezo.android.pico.model.CallerInfo;
import com.oblezo.android.pico.model.DeviceCredentials;
import com.oblezo.android.pico.settings.TriState;
import com.oblezo.android.pico.gcm.GcmRegistrar;
import com.oblezo.android.pico.intentservice.ConnectivityService;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.phone.CallLauncher;
import com.oblezo.android.pico.policy.ACLocationManagerWrapper;
import com.oblezo.android.pico.remote.CallVideoMode;
import com.oblezo.android.pico.remote.SipMessageAction;
import com.oblezo.android.pico.remote.SipMessageKey;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.SessionStore;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.events.CallStateListener3;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.events.SipEventListener;
import com.oblezo.android.pico.events.SipStateListener;
import com.oblezo.android.pico.ui.ConnectionHelper;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.ws.settings.LoginSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class IncomingCallActivity extends BaseCallActivity {


    /**
     * Set in onCreate and cleared in onDestroy only by the instance that is still current, so an
     * older screen closing after a newer one opened leaves it true.
     */
    public static boolean isShowing = false;

    Button acceptButton;

    Button rejectButton;

    private Timer timeoutTimer = new Timer();

    RingTimeoutTask ringTimeoutTask;

    /**
     * Static, so the values survive across instances. onCreate fills them only while calleeName is
     * null, so they keep the first call's details until clearCallerState runs.
     */
    private static String calleeName, calleeNumber;

    /**
     * while running on remote device, new call number is bound with the current remote device
     */
    private static String pendingCalleeNumber;

    /**
     * Read from the video_in_sdp extra. It decides whether the video-accept area shows and which
     * video mode is sent to a remote SIP client.
     */
    static boolean videoInSdp = false;

    /** The ringing screen that shows, if any. */
    private static IncomingCallActivity current;

    /** Closes the ringing screen of an earlier call, if it still shows. */
    public static void finishPrevious() {
        // Reads current once, so the null check and finish act on the same instance even if
        // onDestroy clears the field in between.
        IncomingCallActivity previous = current;
        if (previous != null) {
            previous.finish();
        }
    }

    /**
     * Resets the static caller details so the next onCreate reads them from its own intent.
     * onDestroy calls this only when no call is pending and push mode is off.
     */
    public static void clearCallerState() {
        calleeName = null;
        calleeNumber = null;
        pendingCalleeNumber = null;
        videoInSdp = false;
    }

    /**
     * Used when a push-mode call cannot be placed, either because the local connection policy
     * forbids the network or because there is no connectivity.
     */
    final void showErrorDialog() {
        ConnectionHelper.showConnectionDialog(this, new IncomingCallDismissListener(IncomingCallActivity.this));
    }

    /**
     * Acts only when PUSH_MODE_CALL is set. It logs the call with the same start and end time,
     * saves the push call ID as a session, clears the push flag and rejects the ringing call. It
     * then either restarts the app or starts login and closes this screen.
     */
    final void acceptPushCall() {
        if (Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
            final PushData p = AppPrefs.buildPushCallInfo();
            final String sessionId = p.getCallId();
            final long nowTime = System.currentTimeMillis();
            CallLogManager.getInstance().add(new CallLogRecord(p.getCallerNumber(), nowTime, nowTime, 3));
            SessionStore.getInstance().saveSession(sessionId);
            Prefs.setBoolean(PrefKey.PUSH_MODE_CALL, false);
            rejectCall();
            // If the push call did not arrive in the foreground, APP_OPEN is cleared and the app
            // restarts. Otherwise both push flags are cleared and login starts in place.
            if (!Prefs.getBoolean(PrefKey.PUSH_CALL_IN_FOREGROUND)) {
                Prefs.setBoolean(PrefKey.APP_OPEN, false);
                FeatureFlags.restartApp();
            } else {
                Prefs.setBoolean(PrefKey.PUSH_MODE_ACTIVE, false);
                Prefs.setBoolean(PrefKey.PUSH_CALL_IN_FOREGROUND, false);
                LoginManager.startLogin();
                finish();
            }
        }
    }

    /**
     * Every error is caught and logged, so a failed accept leaves the screen up rather than
     * crashing the click handler.
     */
    final void acceptCall() {
        LogUtils.logDebug("IncCall", "call \"accept\"");
        try {
            // Cancelled first so the ring timeout cannot fire while the accept is being processed.
            if (ringTimeoutTask != null) {
                ringTimeoutTask.cancel();
            }

            DialogHelper.dismissAll();

            // With the feature on and no login, the call is not accepted. acceptPushCall runs,
            // then rejectCall runs whether or not acceptPushCall acted, and the VoIP policy is
            // reapplied.
            if (FeatureFlags.isResourceTrue(StringIds.openAppOnAcceptFeature)
                    && !PhoneCommands.isLoggedIn()) {
                acceptPushCall();
                rejectCall();
                ACLocationManagerWrapper.getInstance().applyVoipPolicy();
            } else {
                // The incoming dialog is accepted first. In push mode an outgoing call to the push
                // caller is then placed as well.
                PhoneCommands.acceptCall(PhoneCommands.getIncomingDialogId());
                if (Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
                    // Two checks must pass before calling back: the local connection policy must
                    // allow network selection (when selection is enabled), and the device must be
                    // connected. Either failure shows the connection dialog.
                    if (ConnectionPolicy.isNetworkSelectionEnabled()
                            && !ConnectionPolicy.isNetworkSelectionAllowed(AppPrefs.getLocalConnectionPolicy())) {
                        showErrorDialog();
                    } else if (!com.oblezo.log.config.ConfigHelper.isConnected((ConnectivityManager) AppContext.getContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE))) {
                        showErrorDialog();
                    } else {
                        final PushData pushData = AppPrefs.buildPushCallInfo();
                        final String number = CallLauncher.formatNumber(pushData.getCallerNumber());
                        // Places the call using the from, to and call ID carried by the push data,
                        // with the caller number both formatted and raw. Both buttons are then
                        // disabled so no second accept or reject is sent while connecting.
                        PhoneCommands.callWithDisplayName(pushData.getFrom(), pushData.getTo(),
                                pushData.getCallId(), number, pushData.getCallerNumber());
                        final String sessionId = pushData.getCallId();
                        SessionStore.getInstance().saveSession(sessionId);
                        setCallStatus(CallStatus.PUSH_CONNECTING);
                        acceptButton.setEnabled(false);
                        rejectButton.setEnabled(false);
                    }
                } else {
                    // Outside push mode, the accepted call moves to the connected screen, and the
                    // call notification is removed before this screen closes.
                    startActivity(new Intent(this, ConnectedActivity.class));
                    NotificationUtils.getInstance().cancelCallNotification();
                    finish();
                }
            }
        } catch (final Throwable e) {
            LogUtils.logErrorException("IncCall", "accept error", e);
        }
    }

    String displayName;

    /**
     * Cancels the timeout and dismisses dialogs before rejecting. The reject is wrapped so that a
     * failure still lets the ringer be unmuted and the call notification cancelled. acceptPushCall
     * and acceptCall also use it to end the ringing call.
     */
    protected final void rejectCall() {

        if (ringTimeoutTask != null) {
            ringTimeoutTask.cancel();
        }

        DialogHelper.dismissAll();

        try {
            LogUtils.logDebug("IncCall", "call \"reject\"");
            PhoneCommands.rejectCall(PhoneCommands.getIncomingDialogId());
        } catch (final Throwable e) {
            LogUtils.logErrorException("IncCall", "reject error", e);
        }

        PhApp.setCurrentActivity(this);
        Ringer.unmuteRinger();

        NotificationUtils.getInstance().cancelCallNotification();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The flag and current instance are set before anything else, so finishPrevious and
        // isShowing see this screen from the start.
        IncomingCallActivity.isShowing = true;
        current = this;
        NotificationUtils.getInstance().cancelLoginStateNotification();
        setContentView(LayoutIds2.incomingCallLayout);

        CallSessionUtils.resetSession();
        super.onCreate(savedInstanceState);
        LogUtils.logInfo("IncCall", "onCreate incoming call");
        final boolean showCircleImage = FeatureFlags.isResourceTrue(StringIds.roundContactImageFeature);

        final View circleImage = findViewById(ViewIds.roundContactImage);
        final View squareImage = findViewById(ViewIds.squareContactImage);
        // The round image is used only when the feature is on and the layout has that view.
        // Otherwise the square image, which this code expects to exist, is shown.
        if (showCircleImage && circleImage != null) {
            LogUtils.logDebug("IncCall", "setImageStyle: show round contact image");
            circleImage.setVisibility(View.VISIBLE);
            squareImage.setVisibility(View.GONE);
        } else {
            LogUtils.logDebug("IncCall", "setImageStyle: show square contact image");
            if (circleImage != null) {
                circleImage.setVisibility(View.GONE);
            }
            squareImage.setVisibility(View.VISIBLE);
        }

        EventBus.register(sipStateListener);
        EventBus.register(callStateListener);
        EventBus.register(sipEventListener);

        LogUtils.logInfo("IncCall", "Create incoming call");

        // Nothing starts while media is already playing. With more than one session, only a
        // call-waiting beep plays, with no ringtone or vibration.
        if (!Ringer.isMediaPlaying()) {
            if (PhoneCommands.hasMultipleSessions()) {
                AcAudioManager.getInstance().startIncomingCallBeeping();
            } else {
                if (Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
                    if (PhApp.isVibrateForIncomingCallForPush()) {
                        DialogHelper.vibrate(this);
                    }
                } else {
                    if (PhApp.isVibrateForIncomingCall()) {
                        DialogHelper.vibrate(this);
                    }
                }
                // When USE_SPECIFIC_RINGTONE is TRUE, a bundled file plays, the push ringtone in
                // push mode and the default file otherwise. Any other value uses the user's chosen
                // sound.
                if (Prefs.getTypedEnum(TypedPrefKey.USE_SPECIFIC_RINGTONE) == TriState.TRUE) {
                    final String defaultSound = getString(StringIds.defaultRingtoneFile);
                    final String ringtoneName = Prefs.getBoolean(PrefKey.PUSH_MODE_CALL) ? getString(StringIds.pushRingtoneFile) : defaultSound;
                    Ringer.playFile(ringtoneName, true, true);
                } else {
                    final String callSoundUri = Prefs.getString(PrefKey.SIP_CALL_SOUND);

                    // A non-empty value is split on '&' and the second part is taken as the title.
                    // For example, "a&Bell" gives "Bell". If the saved call sound equals that
                    // title, it plays as a file; otherwise the sound is parsed as a URI, or null
                    // is passed when none is saved.
                    final String ADDED_RINGTONES_DATA = Prefs.getString(PrefKey.ADDED_RINGTONES_CALL);
                    final String addedRingtoneTitle;

                    if (!ADDED_RINGTONES_DATA.equals("")) {
                        addedRingtoneTitle = ADDED_RINGTONES_DATA.split("&")[1];
                    } else {
                        addedRingtoneTitle = "";
                    }

                    if (callSoundUri != null && callSoundUri.equals(addedRingtoneTitle)) {
                        Ringer.playFile(addedRingtoneTitle, true, true);
                    } else {
                        Ringer.startRingtone(callSoundUri != null ? Uri.parse(callSoundUri) : null);
                    }
                }
            }
        }

        // schedule the ring timeout
        ringTimeoutTask = new RingTimeoutTask(IncomingCallActivity.this);
        // The delay is in seconds. Push mode parses pushRingTimeoutSec from resources, and other
        // calls use PhApp's response timeout. For example, 30 seconds schedules the one-shot task
        // after 30000 ms.
        final int timeoutSec;
        final int ringTimeoutSec = PhApp.getResponseTimeoutSec();
        if (Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
            final String pushRingTimeoutSec = AppContext.getContext().getString(StringIds.pushRingTimeoutSec);
            timeoutSec = Integer.parseInt(pushRingTimeoutSec);
        } else {
            timeoutSec = ringTimeoutSec;
        }
        timeoutTimer.schedule(ringTimeoutTask, timeoutSec * 1000);


        displayInformationBar();

        setCallStatus(CallStatus.INCOMING);

        acceptButton = (Button) findViewById(ViewIds.acceptCallButton);
        rejectButton = (Button) findViewById(ViewIds.rejectCallButton);


        final CallerInfo cInfo = new CallerInfo();
        // Filled from the intent only when no earlier instance has already stored a caller, and
        // the pending number is taken from the same extra.
        if (IncomingCallActivity.calleeName == null) {
            IncomingCallActivity.calleeName = getIntent().getStringExtra("callee");
            IncomingCallActivity.calleeNumber = getIntent().getStringExtra("callee_number");
            IncomingCallActivity.videoInSdp = getIntent().getBooleanExtra("video_in_sdp", false);
            IncomingCallActivity.pendingCalleeNumber = getIntent().getStringExtra("callee_number");
        }
        cInfo.setDisplayName(IncomingCallActivity.calleeName);
        cInfo.setNumber(IncomingCallActivity.calleeNumber);

        final View callVideoContainer = findViewById(ViewIds.callVideoContainer);

        // When a remote SIP client account is set and differs from this device's account, a SIP
        // MESSAGE with an empty text/plain body is sent to it. Its headers carry the
        // incoming-request action, the video mode and the caller number.
        final String remoteSipClient = LoginSettings.getInstance().getRemoteSipAccountClient();
        if (remoteSipClient != null && !remoteSipClient.equals("")) {
            final DeviceCredentials credentials = LoginManager.getCredentials();
            if (credentials != null && !credentials.getAccountId().equals(remoteSipClient)) {
                final CallVideoMode videoMode = IncomingCallActivity.videoInSdp ? CallVideoMode.WITH_VIDEO : CallVideoMode.WITHOUT_VIDEO;

                final String phoneNumber = IncomingCallActivity.pendingCalleeNumber;
                final String remoteSipClientAcc = LoginSettings.getInstance().getRemoteSipAccountClient();
                final List<SipHeader> sipHeaders = new ArrayList<>();
                sipHeaders.add(new SipHeader("REMOTE_SIP_MESSAGE_TYPE", SipMessageAction.REMOTE_SIP_MESSAGE_INCOMING_REQUEST_ACTION.toString()));
                sipHeaders.add(new SipHeader(SipMessageKey.REMOTE_SIP_MESSAGE_REQUEST_TYPE.toString(), videoMode.toString()));
                sipHeaders.add(new SipHeader(SipMessageKey.REMOTE_SIP_MESSAGE_PHONE_NUMBER.toString(), phoneNumber));
                PhoneCommands.sendMessageWithHeaders(remoteSipClientAcc, "".getBytes(), "text/plain", sipHeaders);
            }
        }

        VideoBaseActivity.refreshVideoOption();
        // The video-accept button is wired only when the offer has video; otherwise its container
        // is hidden.
        if (IncomingCallActivity.videoInSdp) {
            callVideoContainer.setVisibility(View.VISIBLE);
            final Button callAcceptVideo = (Button) findViewById(ViewIds.acceptVideoButton);
            callAcceptVideo.setOnClickListener(new IncomingCallAcceptVideoListener(this));
        } else {
            callVideoContainer.setVisibility(View.GONE);
        }

        displayName = cInfo.getDisplayName();
        showCallerName(displayName);

        // Uses the notification variant with a UID when the base class holds call data.
        if (callData != null) {
            NotificationUtils.getInstance().showCallNotificationWithUid(IncomingCallActivity.class, callData.uid);
        } else {
            NotificationUtils.getInstance().showCallNotification(IncomingCallActivity.class);
        }

        PhApp.rejectIncomingCall = false;

        acceptButton.setOnClickListener(new IncomingCallAcceptListener(IncomingCallActivity.this));
        rejectButton.setOnClickListener(new IncomingCallRejectListener(IncomingCallActivity.this));

        // Registers this screen's push listener. onDestroy removes it only if it is still the
        // registered one.
        GcmRegistrar.callListener = pushListener;
    }

    GcmCallListener pushListener = new IncomingMissedCallListener(IncomingCallActivity.this);

    @Override
    protected void onDestroy() {
        // Only the instance still recorded as current resets the shared flag, so a newer screen is
        // not marked as gone.
        if (current == this) {
            IncomingCallActivity.isShowing = false;
            current = null;
        }
        super.onDestroy();

        // Restores the login-state notification that onCreate cancelled, once no dialogs remain.
        if (PhoneCommands.getDialogIds().isEmpty()) {
            NotificationUtils.getInstance().showLoginStateNotification(PhoneCommands.isLoggedIn());
        }

        LogUtils.logDebug("IncCall", "ondestroy");
        if (PhApp.getCurrentActivity() == this)
            PhApp.setCurrentActivity(null);
        // Full teardown (caller state, ringing, listeners, dialogs) happens only when no call is
        // pending and push mode is off.
        if (!PhoneCommands.hasPendingCall() && !Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
            LogUtils.logDebug("IncCall", "ondestroy final");
            IncomingCallActivity.clearCallerState();
            Ringer.stopMediaPlayer();
            Ringer.stopRingtone(PhoneCommands.hasActiveSession());
            unregisterListeners();
            DialogHelper.dismissAll();
        }
        if (GcmRegistrar.callListener == pushListener) {
            GcmRegistrar.callListener = null;
        }
        EventBus.unregister(sipStateListener);
        EventBus.unregister(callStateListener);
        EventBus.unregister(sipEventListener);

        acceptButton = null;
        rejectButton = null;
        // Cancelling the task and the timer ensures the ring timeout cannot fire after the screen
        // is destroyed.
        if (ringTimeoutTask != null) {
            ringTimeoutTask.cancel();
        }
        ringTimeoutTask = null;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        callStateListener = null;
        pushListener = null;
        sipStateListener = null;
        sipEventListener = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back rejects the call and closes the screen, and Home is reported as handled without
        // being passed to the base class. Every other key goes to the base class.
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            rejectCall();
            finish();
        } else if (keyCode != KeyEvent.KEYCODE_HOME) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Registered with EventBus in onCreate, then unregistered and set to null in onDestroy, like
     * the two listeners below.
     */
    CallStateListener3 callStateListener = new IncomingCallEstablishedListener(IncomingCallActivity.this);

    SipStateListener sipStateListener = new IncomingCallEndListener(IncomingCallActivity.this);

    SipEventListener sipEventListener = new IncomingCallActionListener(IncomingCallActivity.this);

    @Override
    public void onPause() {
        super.onPause();

        LogUtils.logInfo("IncCall", "onPause incoming call");

        // Paired with registerListeners in onResume, so the base-class listeners are active only
        // while the screen is in the foreground.
        unregisterListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        registerListeners();

        // Outside push mode, when no dialog is left on resume, a call-ended event is posted with a
        // null ID and -1.
        if (!Prefs.getBoolean(PrefKey.PUSH_MODE_CALL) && PhoneCommands.getDialogIds().isEmpty()) {
            EventBus.postCallEnded(null, -1);
        }
    }
}
