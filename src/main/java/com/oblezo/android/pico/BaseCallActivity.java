package com.oblezo.android.pico;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblezo.android.engine.CallInfo;
import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.media.AcAudioManager;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.model.CallerInfo;
import com.oblezo.android.pico.ui.QuickActionMenu;
import com.oblezo.log.GeneralUtils;

/**
 * The call screens' base: the far end's name, the call status and its icons, the call timer, and
 * the call buttons (hang up, hold, audio route, keypad, call menu) with their listeners; the
 * keypad is the DTMF mode of BaseCallDTMFActivity. Subclasses set their layout before onCreate.
 */
public class BaseCallActivity extends BaseCallDTMFActivity {
    static final int MENU_ADD_CALL = 1;
    static final int MENU_HOLD_ALL = 2;
    static final int MENU_LEAVE_CONFERENCE = 3;
    static final int MENU_TRANSFER = 4;
    static final int MENU_ROUTE_HEADSET = 5;
    static final int MENU_ROUTE_SPEAKER = 6;
    static final int MENU_ROUTE_BLUETOOTH = 7;

    /** An icon of the call screen; 0 hides it until refreshCallUi shows another. */
    static final class Indicator {
        int iconResId;
    }

    View hangupButton;
    View infoBarView;
    boolean callConnected;
    boolean callActive;
    boolean callRinging;
    boolean speakerOn;
    boolean keypadShown;
    boolean dialogShown;
    boolean hasVideo;
    final Indicator statusIndicator = new Indicator();
    final Indicator qosIndicator = new Indicator();
    Dialog qualityDialog;
    /** The engine's data of the call shown, when it is known. */
    CallInfo callData;
    final CallerInfo callerInfo = new CallerInfo();
    /** The dialog id of the call shown. */
    String connectedCall;

    final AcAudioManager.AvailableAudioRoutesChanged availableRoutesCallback = new AudioRoutesListener(this);
    final AcAudioManager.CurrentAudioRouteChanged currentRouteCallback = new CurrentRouteListener(this);
    private final Object activeCallsListener = new ActiveCallsListener(this);
    private final Object refreshListener = new BaseCallListener(this);
    private final Object callInfoListener = new CallInfoListener(this);
    private final Object sipStateListener = new SipStateListener(this);

    private int callStatus;
    private TextView nameView;
    private TextView statusView;
    TextView timerView;
    private ImageView statusIcon;
    private ImageView qosIcon;
    private View holdButton;
    private View audioRouteButton;
    private CallTimerRunnable callTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameView = (TextView) findViewById(ViewIds.callerName);
        statusView = (TextView) findViewById(ViewIds.callStatusText);
        timerView = (TextView) findViewById(ViewIds.callDuration);
        statusIcon = (ImageView) findViewById(ViewIds.callStatusIcon);
        qosIcon = (ImageView) findViewById(ViewIds.qosIcon);
        dtmfPanel = findViewById(ViewIds.dtmfPanel);
        callControlsPanel = findViewById(ViewIds.callControls);

        hangupButton = findViewById(ViewIds.hangupButton);
        if (hangupButton instanceof Button) {
            hangupButton.setOnClickListener(new HangupButtonListener(this));
        } else if (hangupButton != null) {
            hangupButton.setOnClickListener(new HangupImageButtonListener(this));
        }
        holdButton = findViewById(ViewIds.holdButton);
        if (holdButton != null) {
            holdButton.setOnClickListener(new InfoButtonListener(this));
        }
        audioRouteButton = findViewById(ViewIds.audioRouteButton);
        if (audioRouteButton != null) {
            audioRouteButton.setOnClickListener(new AudioRouteClickListener(this));
        }
        View keypadButton = findViewById(ViewIds.keypadButton);
        if (keypadButton != null) {
            keypadButton.setOnClickListener(new ConnectedClickListener(this));
        }
        GeneralUtils.initTone(this, -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterListeners();
    }

    @Override
    protected void onDestroy() {
        stopCallTimer();
        super.onDestroy();
    }

    final void registerListeners() {
        EventBus.register(activeCallsListener);
        EventBus.register(refreshListener);
        EventBus.register(callInfoListener);
        EventBus.register(sipStateListener);
    }

    final void unregisterListeners() {
        EventBus.unregister(activeCallsListener);
        EventBus.unregister(refreshListener);
        EventBus.unregister(callInfoListener);
        EventBus.unregister(sipStateListener);
    }

    /** One of CallStatus's values, shown as its text. */
    final void setCallStatus(int status) {
        callStatus = status;
        callConnected = status == CallStatus.CONNECTED;
        callRinging = status == CallStatus.OUTGOING || status == CallStatus.INCOMING;
        callActive = status != CallStatus.ENDED;
        if (statusView != null) {
            statusView.setText(getResources().getStringArray(ArrayResources.call_statuses)[status]);
        }
    }

    final void showCallerName(String name) {
        callerInfo.name = name;
        updateCallerInfo();
    }

    final void updateCallerInfo() {
        if (nameView != null) {
            nameView.setText(callerInfo.getDisplayName());
        }
    }

    /** Shows the call of the dialog in place of the one shown. */
    final void showCallForDialog(String dialogId) {
        connectedCall = dialogId;
        callData = PhoneCommands.getCallInfoForDialog(dialogId);
        CallerInfo details = PhoneCommands.getCallDetails(PhoneCommands.findSessionById(dialogId));
        if (details != null) {
            callerInfo.number = details.getNumber();
            showCallerName(details.getDisplayName());
        }
        refreshCallUi();
    }

    /** The status icon of the call's state: connected, or none. */
    final void refreshStatusIcon() {
        statusIndicator.iconResId = callConnected ? DrawableIds.status_connected : 0;
        refreshCallUi();
    }

    final void clearStatusIcon() {
        statusIndicator.iconResId = 0;
        qosIndicator.iconResId = 0;
        refreshCallUi();
    }

    /** Shows the icons and the buttons as the calls stand now. */
    final void refreshCallUi() {
        showIcon(statusIcon, statusIndicator.iconResId);
        showIcon(qosIcon, qosIndicator.iconResId);
        updateCallButtons();
    }

    private static void showIcon(ImageView view, int iconResId) {
        if (view != null) {
            if (iconResId == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setImageResource(iconResId);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    final void refreshScreen() {
        String dialogId = PhoneCommands.getActiveDialogId();
        if (dialogId != null && !dialogId.equals(connectedCall)) {
            showCallForDialog(dialogId);
        } else {
            refreshCallUi();
        }
        updateAudioRouteButton();
    }

    /** The hold button shows whether the first call is on hold; hold needs an answered call. */
    final void updateCallButtons() {
        if (holdButton != null) {
            boolean hasCall = !PhoneCommands.getDialogIds().isEmpty();
            holdButton.setEnabled(hasCall && callConnected);
            holdButton.setSelected(hasCall && PhoneCommands.isOnHold((String) PhoneCommands.getDialogIds().get(0)));
        }
    }

    final void updateAudioRouteButton() {
        AcAudioManager.AudioRoute route = AcAudioManager.getInstance().getCurrentAudioRoute();
        speakerOn = route == AcAudioManager.AudioRoute.SPEAKER;
        if (audioRouteButton != null) {
            audioRouteButton.setSelected(route != AcAudioManager.AudioRoute.HEADSET);
        }
    }

    /** Ends the call shown: the one of this screen, else the active, outgoing or incoming one. */
    final void hangUp() {
        String dialogId = connectedCall;
        if (dialogId == null || PhoneCommands.findSessionById(dialogId) == null) {
            dialogId = PhoneCommands.getActiveDialogId();
        }
        if (dialogId == null) {
            dialogId = PhoneCommands.getOutgoingDialogId();
        }
        if (dialogId == null) {
            dialogId = PhoneCommands.getIncomingDialogId();
        }
        if (dialogId != null) {
            PhoneCommands.hangupCall(dialogId);
        }
    }

    final void showKeypad() {
        keypadShown = true;
        showDtmfMode();
    }

    final void hideKeypad() {
        keypadShown = false;
        hideDtmfMode();
    }

    /** The call buttons, as they stand, in place of the keypad. */
    final void restoreCallButtons() {
        if (callControlsPanel != null) {
            callControlsPanel.setVisibility(View.VISIBLE);
        }
        updateCallButtons();
        updateAudioRouteButton();
    }

    /** The keypad of an answered call: shown, or hidden again. */
    static void handleConnectedClick(BaseCallActivity activity, String dialogId) {
        if (activity.keypadShown) {
            activity.hideKeypad();
            activity.restoreCallButtons();
        } else if (dialogId == null || PhoneCommands.findSessionById(dialogId) != null) {
            activity.showKeypad();
        }
    }

    /** The call menu (add call, hold all, leave conference, transfer) at the view. */
    public void showCallMenu(View anchor) {
        QuickActionMenu menu = QuickActionMenu.create(this, anchor);
        menu.setListener(new CallMenuListener(this));
        menu.addItem(MENU_ADD_CALL, getString(R.string.menu_add_call));
        menu.addItem(MENU_HOLD_ALL, getString(R.string.menu_hold_all));
        if (PhoneCommands.hasConference()) {
            menu.addItem(MENU_LEAVE_CONFERENCE, getString(R.string.menu_leave_conference));
        }
        menu.addItem(MENU_TRANSFER, getString(R.string.menu_transfer));
        menu.show();
    }

    /** The dial pad, for a further call beside the ones there are. */
    static void startAdditionalCall(BaseCallActivity activity) {
        activity.startActivity(new Intent(activity, DialPadActivity.class));
    }

    /** The timer shows the time since the active call was answered, each second. */
    final void startCallTimer() {
        stopCallTimer();
        callTimer = new CallTimerRunnable(this);
        callTimer.run();
    }

    final void resetCallTimer() {
        startCallTimer();
    }

    private void stopCallTimer() {
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
    }
}
