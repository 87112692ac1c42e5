/*
 * Drives the SIP calling side of the app through static commands plus the stack callbacks at the
 * end. The static methods set up the SIP stack, transport, account, codecs and registration. They
 * then place, answer, hold, mute, transfer and end calls, each found in the stack's session list
 * by dialog id or Call-ID. The one private instance is the stack's session listener, so incoming
 * calls, call progress, media changes and terminations update UI, ringer, notifications and call
 * log through its callback methods. Per-call state lives in a CallInfo stored under each session's
 * "SESSION_KEY" property, and shared call state lives in static fields; initSipStack installs the
 * listeners and starts the stack before the other commands are used.
 */
package com.oblezo.android.engine;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.BackgroundExecutor;
import com.oblezo.android.infra.CallSessionUtils;
import com.oblezo.android.infra.RingMode;
import com.oblezo.android.infra.Ringer;
import com.oblezo.android.infra.VibrateMode;
import com.oblezo.android.infra.config.ConfigLoader;
import com.oblezo.android.media.AcAudioManager;
import com.oblezo.android.media.AcAudioManager.AudioRoute;
import com.oblezo.android.media.AudioRTPSession;
import com.oblezo.android.media.MediaRTPSessions;
import com.oblezo.android.media.RTPSession;
import com.oblezo.android.media.RTPSession.DuplexMode;
import com.oblezo.android.media.RTPSession.RTPSessionType;
import com.oblezo.android.media.VideoCodec;
import com.oblezo.android.media.VideoCodec.CODEC_MIME;
import com.oblezo.android.media.VideoCodecList;
import com.oblezo.android.media.VideoRTPSession;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.ArrayResources;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.ConnectedActivity;
import com.oblezo.android.pico.DialogId;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.IncomingCallActivity;
import com.oblezo.android.pico.PhApp;
import com.oblezo.android.pico.PhoneIntentActivity;
import com.oblezo.android.pico.PopUpActivity;
import com.oblezo.android.pico.RawIds;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.VideoBaseActivity;
import com.oblezo.android.pico.VideoOption;
import com.oblezo.android.pico.bluetooth.BluetoothHelper;
import com.oblezo.android.pico.c2dm.C2dmUtils;
import com.oblezo.android.pico.calls.CallTracker;
import com.oblezo.android.pico.settings.TriState;
import com.oblezo.android.pico.sip.StunResult;
import com.oblezo.android.pico.codecs.CodecManager;
import com.oblezo.android.pico.model.CallerInfo;
import com.oblezo.android.pico.contacts.CallLogManager;
import com.oblezo.android.pico.contacts.CallLogRecord;
import com.oblezo.android.pico.phone.CallLauncher;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.genericlogin.GenericLoginHelper;
import com.oblezo.android.pico.genericlogin.LoginType;
import com.oblezo.android.pico.intentservice.ConnectivityService;
import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.LoginState;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.SessionStore;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.receivers.OutCallReceiver;
import com.oblezo.android.pico.tls.AuthorizedIssuerTrustManager;
import com.oblezo.registration.Account2;
import com.oblezo.registration.AccountListener;
import com.oblezo.registration.CallDirection;
import com.oblezo.registration.CallSession;
import com.oblezo.registration.CallbackListener;
import com.oblezo.registration.IdGenerator;
import com.oblezo.registration.RegistrationClient;
import com.oblezo.registration.RegistrationManager;
import com.oblezo.registration.Session;
import com.oblezo.registration.SignUpSession;
import com.oblezo.registration.StackListener;
import com.oblezo.sdp.SdpException;
import com.oblezo.sdp.SdpMatcher;
import com.oblezo.sdp.model.CodecInfo;
import com.oblezo.sdp.model.CodecNames;
import com.oblezo.sdp.model.CryptoSuite;
import com.oblezo.sdp.model.MediaDescription;
import com.oblezo.sip.core.StackResources;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.util.Scheduler;
import com.oblezo.sip.core.config.SipConfig;
import com.oblezo.sip.dialog.Dialog2;
import com.oblezo.sip.dialog.DialogState;
import com.oblezo.sip.stack.message.AddressHeader;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.FromHeader;
import com.oblezo.sip.stack.message.ReplacesHeader;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.ToHeader;
import com.oblezo.sip.stack.message.ViaHeader;
import com.oblezo.sip.core.message.options.HeaderOptions;
import com.oblezo.transaction.InviteClientTransaction;
import com.oblezo.sip.core.transport.TlsConfig;
import com.oblezo.tls.TransportManager;
import com.oblezo.tls.TransportType;
import com.oblezo.sip.resolver.DnsResolver;
import com.oblezo.log.LogUtils;
import com.oblezo.log.config.ConfigHelper;
import com.oblezo.log.device.DeviceInfo;
import com.oblezo.util.power.ScreenLock;
import com.oblezo.ws.hostlynx.services.distribution.DistributionEnums.DtmfSendMode;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCodec;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BSipConfiguration;
import com.oblezo.ws.hostlynx.services.distribution.client.v4.Codec;
import com.oblezo.ws.settings.LoginSettings;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements Session so that the single private instance can receive the stack's call callbacks;
 * every other member is static and shares state through the fields below.
 */
public final class PhoneCommands implements Session {
    /**
     * Read in onTerminated: when set, an incoming call is logged with type 3 instead of 1 and the
     * flag is cleared, and lastCallMissed is not reset for that call.
     */
    public static boolean pendingCallFlag;
    /**
     * Cleared to null whenever a call terminates; no method here assigns any other value.
     */
    public static String currentDialogId;
    /**
     * The only instance. initSipStack registers it as session listener, and hangupAll and
     * hangupSession call its onTerminated directly after removing a session from the stack.
     */
    private static PhoneCommands instance = new PhoneCommands();

    /**
     * Process-wide registration manager whose session list every lookup here iterates; sessions
     * are removed from it before onTerminated runs, so that callback counts only the remaining
     * calls.
     */
    static RegistrationManager sipStack = RegistrationManager.getInstance();
    /**
     * Set by callWithReplace to the target display name and used by buildCallerInfo as the caller
     * number while PUSH_MODE_CALL is set.
     */
    private static String pushCallerName;
    /**
     * Monitor notified by onRtpChanged, both when audio goes on hold and after media are rebuilt,
     * to wake any thread waiting on it for the media update.
     */
    private static final Object rtpLock = new Object();
    /**
     * Login flag as last applied by setLoggedIn; handleLoginState compares each new state with it
     * to detect real transitions.
     */
    private static boolean loggedIn;
    private static final String tag = "PhoneCommands";
    /**
     * Transport type and addresses from the last successful initTransport; transportChanged
     * compares new arguments with these, and all four start as null.
     */
    private static TransportType transport;
    private static InetAddress localHost;
    private static InetAddress dnsHost;
    private static InetAddress secondaryDnsHost;
    /**
     * Global mute flag, kept in step by setMuteAll and setSessionMute and reset to false once the
     * last session ends.
     */
    public static boolean muted = false;
    /**
     * Set true by onTerminated and back to false whenever a call is placed, connected or starts
     * ringing.
     */
    public static boolean callEnded = false;
    /**
     * The focused call, changed only through setCurrentSession on answer, unhold, 200 OK and when
     * a single call remains.
     */
    private static CallSession currentSession;
    private static boolean initialized;
    /**
     * Ringer mode and vibrate setting captured by saveRingerState before the first call; -1 means
     * nothing was captured, and onTerminated restores only values other than -1 after the last
     * session ends.
     */
    private static int ringerModeBackup = -1;
    private static int vibrateSettingBackup = -1;
    /**
     * Set from outside through setGsmCallActive; while true, onIncomingSession rejects every new
     * incoming call with 486 and logs it.
     */
    private static boolean inGsmCall;
    /**
     * Per-call cache for getDtmfSendMode; onTerminated resets it to null so the next call decides
     * again from its own negotiated media.
     */
    private static DtmfSendMode dtmfSendMode;
    /**
     * Set when a call ends with reason 1 and cleared in onTerminated for calls that lasted long
     * enough and had no pending-call flag.
     */
    public static boolean lastCallMissed = false;
    /**
     * Set at 200 OK in onCallProgress and reset to -1 in onTerminated, which subtracts it from the
     * current time to get the call duration in seconds.
     */
    public static long callStartTime = -1;
    /**
     * Listener objects handed to the stack by initSipStack; modifyCallback is also passed to every
     * modify issued by resendInvite.
     */
    private static StackListener sessionListener = new PhoneStackListener();
    private static SignUpSession modifyCallback = new ResendCallback();
    private static SignUpSession reinviteCallback = new ReinviteCallback();
    private static AccountListener accountListener = new PhoneAccountListener();
    private static CallbackListener callbackListener = new PhoneCallbackListener();


    /**
     * Private so that the static instance stays the only object of this class.
     */
    private PhoneCommands() {
    }

    /**
     * Maps every stack session to its id through getDialogId, one entry per session, including
     * empty strings for sessions with neither dialog id nor Call-ID; many methods use the list
     * size as the session count.
     */
    public static List getDialogIds() {
        List sessions = sipStack.getSessions();
        List sids = new ArrayList();
        for (Iterator iterator = sessions.iterator(); iterator.hasNext();) {
            CallSession item = (CallSession) iterator.next();
            sids.add(getDialogId(item));
        }
        return sids;
    }

    /**
     * Returns the first active session that is not on hold, or null; synchronized on the class
     * just like findSession.
     */
    public static synchronized CallSession getActiveSession() {
        return findSession(false);
    }

    /**
     * Ends every call at once, for example when the app shuts calls down.
     */
    public static void hangupAll() {
        LogUtils.logDebug(tag, "hangup all calls");
        // Iterates over a copy because removeSession changes the stack's own list during the loop.
        ArrayList<CallSession> hangUpList = new ArrayList<CallSession>(sipStack.getSessions());
        for (Iterator iterator = hangUpList.iterator(); iterator.hasNext();) {
            CallSession item = (CallSession) iterator.next();
            // Each session is marked terminating, hung up, removed from the stack and only then
            // reported to onTerminated with reason 5, so onTerminated already sees the reduced
            // list when it checks for the last call.
            item.markTerminating();
            item.hangup(false);
            sipStack.removeSession(item);

            instance.onTerminated(item,
                    5,
                    null);

        }
    }

    /**
     * Takes the only session off hold when exactly one exists; with zero or several sessions
     * nothing is sent, and with one the modify goes out even if the call was not held.
     */
    public static void resumeSingleSession() {
        List sessions = sipStack.getSessions();
        if (sessions.size() == 1) {
            CallSession session = (CallSession) sessions.get(0);
            setHold(session, false, null);

        }
    }

    public static boolean hasActiveSession() {
        return getActiveSession() != null;
    }

    /**
     * Resolves how DTMF tones are sent for the current call. If the active session negotiated no
     * DTMF media, in-band RTP is chosen and cached. Otherwise the mode comes from the login
     * response, falling back to out-of-band RTP when the response or its fields are missing; only
     * the fallbacks are cached, so the login value is read again on every call. Any exception,
     * such as a null active session, yields in-band RTP.
     */
    private static DtmfSendMode getDtmfSendMode() {
        if (dtmfSendMode != null) {
            return dtmfSendMode;
        } else {
            DtmfSendMode dmode;
            try {
                CallSession session = PhoneCommands.getActiveSession();
                List inbandDtmfs = session.getDtmfMedia(true);
                List outofbandDtmfs = session.getDtmfMedia(false);
                if (inbandDtmfs.size() == 0 && outofbandDtmfs.size() == 0) {
                    // try to send dtmf rtp-inband;
                    PhoneCommands.dtmfSendMode = DtmfSendMode.RTP_INBAND;
                    dmode = DtmfSendMode.RTP_INBAND;
                } else {
                    // try to fetch from Login Response
                    if (LoginManager.getLoginResult() == null ||
                            LoginManager.getLoginResult().getCc() == null ||
                            LoginManager.getLoginResult().getCc().getDsm() == null) {
                        // try to send dtmf rtp-outofband;
                        PhoneCommands.dtmfSendMode = DtmfSendMode.RTP_OUTOFBAND;
                        dmode = DtmfSendMode.RTP_OUTOFBAND;
                    } else {
                        dmode = LoginManager.getLoginResult().getCc().getDsm();
                    }
                }
            } catch (Exception ex) {
                // for safe send rtp-inband;
                PhoneCommands.dtmfSendMode = DtmfSendMode.RTP_INBAND;
                dmode = DtmfSendMode.RTP_INBAND;
            }
            return dmode;
        }
    }

    /**
     * Returns the REGISTER expiry to apply, or -1 to keep the stack default. Without a SIP
     * configuration in the login response it returns -1 at once. With expires_from_config_enabled
     * on and the Pelephone pref off, a numeric override_register_expires resource is returned
     * directly. In all other cases the server value is used only when the resource string is "0",
     * or forced to "0" by the Pelephone pref, and the server value is not zero.
     */
    private static int getRegisterExpires() {
        BSipConfiguration sc;
        // try to fetch from Login Response
        try {
            // Any missing link in the login result chain throws here and is treated as having no
            // server configuration.
            sc = LoginManager.getLoginResult().getAcc().getSc();
        } catch (Exception e) {
            LogUtils.logDebug(tag, "can't update RegisterExpires from cms");
            return -1;
        }

        int regExpires = -1;
        // value from file
        String regExpStr =
                AppContext.get().getResources().getString(StringIds.override_register_expires);

        if (FeatureFlags.isResourceTrue(StringIds.expires_from_config_enabled)) {
            if (Prefs.getBoolean(PrefKey.PELEPHONE_IN_ENABLED)) {
                regExpStr = "0";
            } else {
                regExpStr = AppContext.get().getResources().getString(StringIds.override_register_expires);
                try {
                    // A parsed value, including 0, is returned directly and takes precedence over
                    // the server value.
                    regExpires = Integer.parseInt(regExpStr);
                    return regExpires;
                } catch (Exception ex) {
                    // not a number, fall back to the value from the login response
                }
            }
        }

        // Example: flag off, resource "0" and server expiry 3600 give 3600; flag off with resource
        // "45" gives -1; flag on with resource "45" gives 45; a server expiry of 0 always leaves
        // -1.
        if ("0".equals(regExpStr) && sc.getRe() != 0)
            regExpires = (int) sc.getRe();

        return regExpires;
    }


    /**
     * Parses every entry of the retry_intervals array resource as an int and hands the array to
     * RegistrationClient; a non-numeric entry throws NumberFormatException out of this method and
     * so out of login.
     */
    private static void applyRetryIntervals() {
        int[] array;
        String[] strings =
                AppContext.get().getResources().getStringArray(ArrayResources.retry_intervals);
        array = new int[strings.length];
        for (int i = 0; i < strings.length; i++)
            array[i] = Integer.parseInt(strings[i]);

        RegistrationClient.setRetryIntervals(array);
    }


    /**
     * Snapshots the system ringer mode and ringer vibrate setting into the static backups that
     * onTerminated writes back after the last call; a failure only prints a stack trace and leaves
     * the previous backups.
     */
    private static void saveRingerState() {
        try {
            AudioManager audioManager =
                    (AudioManager) AppContext.get().getSystemService(Context.AUDIO_SERVICE);
            ringerModeBackup = audioManager.getRingerMode();
            vibrateSettingBackup = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the ringer and vibrate states by enum name in preferences, next to the in-memory
     * backup taken by saveRingerState.
     */
    private static void storeDeviceRingState() {
        RingMode ringMode = Ringer.getRingerState(AppContext.get());
        Prefs.setString(PrefKey.DEVICE_RING_STATE, ringMode.name());

        VibrateMode vibrateMode = Ringer.getVibrateState(AppContext.get());
        Prefs.setString(PrefKey.DEVICE_VIBRATE_STATE, vibrateMode.name());
    }


    /**
     * Clears the conference flag on every session's CallInfo, skipping sessions without one;
     * onTerminated calls it when no incoming call is left ringing, so the remaining calls are no
     * longer treated as a conference.
     */
    private static void clearCallInfoMutes() {
        List sessions = sipStack.getSessions();
        for (Iterator iterator = sessions.iterator(); iterator.hasNext();) {
            CallSession session = (CallSession) iterator.next();
            CallInfo callInfo = getCallInfo(session);
            if (callInfo != null) {
                callInfo.setConference(false);
            }
        }

    }


    /**
     * Puts every active, not yet held session on hold through setHoldDialog, so the call that
     * makeCall is about to place starts with the others held.
     */
    private static void holdIdleSessions() {
        CallSession session;
        for (Iterator iterator = sipStack.getSessions().iterator(); iterator
                .hasNext(); ) {
            session = (CallSession) iterator.next();
            if (session.isActive() && !session.isOnHold()) {
                LogUtils.logDebug(tag, "session is OnHold");
                setHoldDialog(getDialogId(session), true);
            }
        }
    }


    /**
     * Builds the CallerInfo shown for a session from a From or To header. The number is
     * pushCallerName in push mode, else the URI user, falling back to the URI user when that is
     * blank. The original number comes from the session's "original_number" property when set,
     * else from the URI user. The display name comes from a contact lookup on the original number,
     * then from the SIP header, and finally the original number when both are blank.
     */
    private static CallerInfo buildCallerInfo(CallSession session,
                                              AddressHeader sipInfo) {
        final CallerInfo ci = new CallerInfo();
        String callerNumber;
        String displayName;
        if (Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
            callerNumber = pushCallerName;
        } else {
            callerNumber = sipInfo.getAddress().getUri().getUser();
            if (callerNumber == null) {
                callerNumber = "";
            }
        }

        String origNumber;
        if (session.getProperty("original_number") != null) {
            origNumber = String.valueOf(session.getProperty("original_number"));
        } else {
            origNumber = sipInfo.getAddress().getUri().getUser();
        }
        displayName = CallLauncher.lookupDisplayName(origNumber);
        if (displayName.equals(origNumber)) {
            // we didn't find the display name, get it from the SIP
            // header
            displayName = sipInfo.getAddress().getDisplayName();
        }

        if ((callerNumber == null) || callerNumber.trim().equals("")) {
            callerNumber = sipInfo.getAddress().getUri().getUser();
            if (callerNumber == null)
                callerNumber = "";
        }

        ci.setNumber(callerNumber);
        ci.setOriginalNumber(origNumber);
        if (displayName == null || displayName.trim().equals("")) {
            displayName = ci.getOriginalNumber();
        }

        // Placeholders are applied last, after a null display name has been turned into an empty
        // string.
        ci.setDisplayName(FeatureFlags.applyPlaceholders(
                displayName == null ? "" : displayName));


        return ci;
    }


    /**
     * Converts a map-shaped codec entry into a Codec. A missing payload type or ptime becomes 0,
     * which applyCodecList then replaces with the locally configured value; a non-numeric value
     * throws NumberFormatException, since only the map lookups sit inside the try blocks.
     */
    private static Codec toCodec(Map nodeList) {
        Codec codec = new Codec();
        codec.setCdc((String) nodeList.get(""));
        codec.setPr((String) nodeList.get(""));
        String pt = null;
        try {
            pt = (String) nodeList.get("");
        } catch (Exception e) {
        }

        if (pt == null) {
            codec.setPt(0);
        } else {
            codec.setPt(Integer.valueOf(pt));
        }

        String ptm = null;
        try {
            ptm = (String) nodeList.get("");
        } catch (Exception e) {
        }

        if (ptm == null) {
            codec.setPtm(0);
        } else {
            codec.setPtm(Integer.valueOf(ptm));
        }

        return codec;
    }


    /**
     * Applies a registration state change, where newState 1 counts as logged in and any other
     * value as logged out. On a change from logged out to logged in during a call with call
     * handover enabled, every session gets a modify with its current hold state, offering media
     * again from the new network. The stored flag, the out-call interceptor and the login
     * notification change only on a real transition, while the calls-changed event is posted every
     * time.
     */
    public static void handleLoginState(int newState) {
        boolean newLoggedIn = newState == 1;
        boolean oldLoggedIn = loggedIn;

        LogUtils.logDebug(tag, "loginStateChanged , newState: " + newLoggedIn + " prevState: " + oldLoggedIn);

        LoginSettings.getInstance();
        if (LoginSettings.isCallHandoverEnabled()
                && PhoneCommands.hasActiveSession()
                && newLoggedIn
                && true != oldLoggedIn) {
            LogUtils.logDebug(tag, "In active call, send reinvite");
            List dialogList = sipStack.getSessions();
            for (Iterator iterator = dialogList.iterator(); iterator
                    .hasNext(); ) {
                CallSession session = (CallSession) iterator.next();
                PhoneCommands.setHold(session, session.isOnHold(), null);
            }
        }

        if (newLoggedIn) {
            // Runs on every report of state 1, including repeated ones without a transition.
            CallSessionUtils.onLoggedIn();
        }

        if (newLoggedIn != oldLoggedIn) {
            PhoneCommands.setLoggedIn( newLoggedIn);

            NotificationUtils.getInstance();
            NotificationUtils.showLoginStateNotification( newLoggedIn);

            if (newLoggedIn) {
                if (FeatureFlags.isResourceTrue(StringIds.post_login_task_enabled)) {
                    // Post-login work is queued through sipStack.post rather than run on this
                    // thread.
                    sipStack.post(new PostLoginTask());
                }
            }
        }

        EventBus.postCallsChanged();
    }

    /**
     * Without an account the callback runs immediately on the calling thread; otherwise it is
     * handed to the stack together with the timeout and the current account.
     */
    public static void setLogoutCallback(int timeout, Runnable callback) {
        LogUtils.logDebug(tag, "setLogoutCallback");
        if (!PhoneCommands.hasAccount()) {
            callback.run();
        } else {
            sipStack.setLogoutCallback(PhoneCommands.getAccount(), timeout, callback);
        }
    }
    /**
     * Adds a configured video codec to the stack only when an enabled device codec has the same
     * MIME enum name, stopping at the first match; for H264 the codec carries "profile-level-id="
     * followed by the device codec's profile level.
     */
    private static void addVideoCodec(CodecInfo cinfo) {

        ArrayList<VideoCodec> codecs = VideoCodecList.getInstance().getEnabledCodecs();
        for (VideoCodec vc : codecs) {
            LogUtils.logDebug(tag, "Codec enabled: " + vc.getCodecMime().name());
            if (cinfo.getName().equals(vc.getCodecMime().name())) {
                LogUtils.logDebug(tag, "Adding video codec: " + cinfo.getName());
                if (vc.getCodecMime() == CODEC_MIME.H264) {
                    cinfo.setParams("profile-level-id=" + vc.getProfileLevel());
                }

                sipStack.videoCodecs.add(cinfo);
                break;
            }
        }
    }


    /**
     * Sends one DTMF tone on the session with the given id; an unknown id does nothing. The tone
     * is an index from 0 to 15, where 10 is *, 11 is #, and 12 to 15 are A to D. The last audio
     * RTP session in the call's list carries RTP tones, and without one nothing is sent in any
     * mode. getDtmfSendMode picks SIP INFO, in-band RTP or out-of-band RTP.
     */
    public static void sendDtmf(String callId, int tone) {
        CallSession session = PhoneCommands.findSessionById(callId);
        if (session != null) {
            MediaRTPSessions mrtpSessions = (MediaRTPSessions) session.getMediaSessions();
            AudioRTPSession sess = null;
            if (mrtpSessions != null) {
                for (Iterator i = mrtpSessions.getRTPSessionsList().iterator(); i.hasNext(); ) {
                    RTPSession rs = (RTPSession) i.next();
                    if (rs instanceof AudioRTPSession) {
                        sess = (AudioRTPSession) rs;
                    }

                }
            }

            boolean wellFormed = true;
            // An out-of-range index throws IllegalArgumentException to the caller, while transport
            // errors on the INFO path are only logged.
            if (tone < 0 || tone > 15) {
                throw new IllegalArgumentException("wrong dtmfIndex " + tone);
            }

            if (sess != null) {
                DtmfSendMode dsm = getDtmfSendMode();
                switch (dsm) {
                    case SIP_INFO:
                        try {
                            char digit;
                            // The index maps to its ASCII character for sendDtmfInfo, e.g. 7
                            // becomes 55 ('7') and 11 becomes 35 ('#').
                            switch (tone) {
                                case 0:
                                    digit = 48; // '0'
                                    break;

                                case 1:
                                    digit = 49; // '1'
                                    break;

                                case 2:
                                    digit = 50; // '2'
                                    break;

                                case 3:
                                    digit = 51; // '3'
                                    break;

                                case 4:
                                    digit = 52; // '4'
                                    break;

                                case 5:
                                    digit = 53; // '5'
                                    break;

                                case 6:
                                    digit = 54; // '6'
                                    break;

                                case 7:
                                    digit = 55; // '7'
                                    break;

                                case 8:
                                    digit = 56; // '8'
                                    break;

                                case 9:
                                    digit = 57; // '9'
                                    break;

                                case 10:
                                    digit = 42; // '*'
                                    break;

                                case 11:
                                    digit = 35; // '#'
                                    break;

                                case 12:
                                    digit = 65; // 'A'
                                    break;

                                case 13:
                                    digit = 66; // 'B'
                                    break;

                                case 14:
                                    digit = 67; // 'C'
                                    break;

                                case 15:
                                    digit = 68; // 'D'
                                    break;

                                default:
                                    wellFormed = false;
                                    digit = '\377';
                                    break;
                            }
                            if (!wellFormed) {
                                throw new TransportException(
                                        (new StringBuilder()).append( "wrong dtmfIndex=").append( tone).append(" (must be in range 0..15)").toString());
                            }
                            session.sendDtmfInfo(digit);
                        } catch (TransportException ex) {
                            LogUtils.logErrorException( "PhoneCommands","Error sending DTMF in SIP MESSAGE", ex);
                        }
                        break;

                    case RTP_INBAND:
                        // The boolean selects the RTP variant: false for in-band, true for
                        // out-of-band.
                        sess.sendDtmf(tone, false);
                        break;

                    case RTP_OUTOFBAND:
                        sess.sendDtmf(tone, true);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Starts a media change by putting the dialog on hold with a MediaModifyCallback that receives
     * the dialog id and payload type.
     */
    public static void modifyCallMedia(String dialogId, String pt) {
        holdDialog(true, dialogId, new MediaModifyCallback(dialogId, pt));
    }

    /**
     * Configures the stack account, then applies STUN settings, the optional X-AC-Connection
     * header and any register expiry override, in that order, since each later step reads the
     * account that the first step set up.
     */
    public static void configureAccount(String sipProtocol, String domain,
            String userName, String userId, String password,
            TransportType transport, String proxyPort, int proxyTimeout) {
        RegistrationManager.configureAccount(sipProtocol, domain, userName, userId, password,
                transport, proxyPort, proxyTimeout, FeatureFlags.isResourceTrue(StringIds.account_option_enabled));
        updateStunSettings();

        //check if we need to send INFO for in call network change detection
        LoginSettings.getInstance();
        if (LoginSettings.isConnectionTypeHeaderEnabled()) {
            Map info = new HashMap();
            List infoHeadres = new ArrayList();
            int connType = ConfigHelper.getNetworkType((ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE));
            // Any network other than Wi-Fi, including none, is reported as "Cellular"; the header
            // value is fixed at configuration time and attached to both outgoing INVITEs and
            // INVITE responses.
            String connMode = connType == ConnectivityManager.TYPE_WIFI ? "Wifi" : "Cellular";
            infoHeadres.add(new SipHeader("X-AC-Connection", connMode));
            Account2 account = getAccount();
            account.setExtraHeaders("INVITE-RESPONSE", infoHeadres);
            account.setExtraHeaders("INVITE", infoHeadres);
        }

        // A result of -1 from getRegisterExpires keeps the stack's default expiry.
        int regExpires = getRegisterExpires();
        if (regExpires != -1) {
            PhoneCommands.getAccount().setRegisterExpires(regExpires);
        }

    }


    /**
     * Replaces the stack's audio and DTMF codec lists with the server-provided entries, each
     * either a raw map or a BCodec. Entries whose name/clock-rate key is missing from the local
     * audio_codecs configuration are skipped. Missing payload type, parameters and ptime are taken
     * from the matching local codec, SRTP crypto suites are attached when enabled, and
     * telephone-event entries go to the DTMF list instead of the audio list.
     */
    private static void applyCodecList(List codecs) {
        sipStack.clearAudioCodecs();
        sipStack.clearDtmfCodecs();
        BCodec codec;
        // Assign new list of codecs
        int ptime = -1;

        List listOfCodecsAveliable = ConfigLoader.loadCodecs(ArrayResources.audio_codecs);

        for (int i = 0; i < codecs.size(); i++) {
            Object map = codecs.get(i);
            if (map instanceof HashMap)
                codec = toCodec((HashMap) map);
            else
                codec = (BCodec) codecs.get(i);

            String cdc = codec.getCdc();
            // The lookup key has the form name/clockRate, e.g. a codec named N with clock rate
            // 8000 gives "N/8000".
            String codecCdc = CodecNames.getName(cdc) + "/" + CodecNames.getClockRate(cdc);

            CodecInfo liveCodec = ConfigLoader.findCodec(listOfCodecsAveliable, codecCdc);

            // skip codecs that are not in the client's configuration list
            if(liveCodec == null) {
                LogUtils.logError( tag, "Codec " + codecCdc + " is not supported by this client (not specified in its configuration list). This can only be changed by recompiling the client!" );
                continue;
            }

            // A server payload type of 0 or -1 is replaced by the local one, so a server entry
            // with pt 0 whose local match uses payload type 8 is offered as 8.
            int cpt = codec.getPt();
            // use 0 as default value instead of < 0
            if (cpt == 0 || cpt == -1) {
                cpt = liveCodec.getPayloadType();
            }

            CodecInfo cInfo = new CodecInfo(
                    codecCdc,
                    cpt);

            String cpr = codec.getPr();
            if ((cpr != null) && !cpr.equals("")) {
                // With strip_annexb_enabled the "annexb=no" parameter is removed from the server's
                // parameter string before it is used.
                if (FeatureFlags.isResourceTrue(StringIds.strip_annexb_enabled)) {
                    cpr = cpr.replace("annexb=no", "");
                }

                cpr = cpr.replace("", "");
            } else {
                cpr = liveCodec.getParams();
            }

            // if the server has some param= line, we put it
            if ((cpr != null) && !cpr.equals("")) {
                cInfo.setParams(cpr);
            }

            int cptm = codec.getPtm();
            // use 0 as default value instead of < 0
            if (cptm == 0) {
                cptm = liveCodec.getPtime();
            }

            // Only the first accepted codec's ptime becomes the candidate default ptime for the
            // SDP.
            if (ptime == -1) {
                ptime = cptm;
            }

            cInfo.setPtime(cptm);

            LoginSettings.getInstance();
            // LoginSettings may return null here, and then the srtp_enabled resource decides; a
            // true value enables SRTP on this codec, and CryptoSuite.valueOf throws
            // IllegalArgumentException for a suite name it does not know.
            Boolean dropCrypto = LoginSettings.isSrtpEnabled();
            if (dropCrypto == null) {
                dropCrypto = FeatureFlags.isResourceTrue(StringIds.srtp_enabled);
            }
            if (dropCrypto) {
                cInfo.enableSrtp();
                String[] strings =
                        AppContext.get().getResources().getStringArray(ArrayResources.crypto_suites);
                LogUtils.logDebug(tag, "Suites length = : " + strings.length);

                CryptoSuite[] newSuites = new CryptoSuite[strings.length];
                for (int t = 0; t < strings.length; t++) {
                    LogUtils.logDebug(tag, "newSuites = " + CryptoSuite.valueOf(strings[t]));

                    newSuites[t] = CryptoSuite.valueOf(strings[t]);
                }
                LogUtils.logDebug(tag, "newSuites length = : " + newSuites.length);
                cInfo.setCryptoSuites(newSuites);
            }

            // Classification is by substring, so any key containing "telephone-event" goes to the
            // DTMF list.
            if (codecCdc.contains("telephone-event")) {
                LogUtils.logDebug( tag, "Adding supported DTMF codec: " + cInfo.toString());
                PhoneCommands.sipStack.addDtmfCodec(cInfo);
            } else {
                LogUtils.logDebug(tag, "Adding supported Audio codec: " + cInfo.toString());
                PhoneCommands.sipStack.addAudioCodec(cInfo);
            }
            LogUtils.logDebug( tag, "Added supported Codec: " + cInfo.toString());
        }

        //apply ptime to sdp if necessary
        LoginSettings.getInstance();
        // The default ptime is set only when SDP ptime is enabled and at least one codec was
        // accepted; otherwise the stack keeps its previous value.
        if (LoginSettings.isSipSdpPtimeEnabled()
                && ptime != -1) {
            LogUtils.logDebug( tag, "SDP default ptime is set to: " + ptime);
            PhoneCommands.sipStack.defaultPtime = ptime;
        }
    }

    /**
     * Stores the flag and, unless out_call_receiver_disabled is set, lets OutCallReceiver
     * intercept outgoing calls only while logged in.
     */
    public static void setLoggedIn( boolean login) {
        PhoneCommands.loggedIn = login;
        if( !FeatureFlags.isResourceTrue( StringIds.out_call_receiver_disabled)) {
            OutCallReceiver.setInterceptEnabled( loggedIn);
        }
    }

    /**
     * In a conference every session gets the same hold state. Otherwise only the given dialog
     * changes, and an incoming call that is still ringing is left alone because isRingingSession
     * filters it out; an unknown id reaches setHold as null, which only logs.
     */
    public static void holdDialog(boolean setHOld, String dialogId, SignUpSession callback) {
        // in a conference all the sessions are put on hold together
        if (PhoneCommands.hasConference()) {
            List sids = sipStack.getSessions();
            for (Iterator iterator = sids.iterator(); iterator.hasNext();) {
                CallSession session = (CallSession) iterator.next();
                setHold(session, setHOld, callback);
            }
        } else {
            CallSession session = PhoneCommands
                    .findSessionById(dialogId);
            if (!isRingingSession(session)) {
                setHold(session, setHOld, callback);
            }
        }
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }


    /**
     * Marks the session as re-invited and issues a modify with both flags false and
     * modifyCallback; true means the request went to the transport, false that it raised a
     * TransportException.
     */
    public static boolean resendInvite(CallSession session) {
        boolean res;
        try {
            session.reinvited = true;
            session.modify(Boolean.valueOf(false), Boolean.valueOf(false), modifyCallback);
            res = true;
        } catch (TransportException e) {
            res = false;
        }

        return res;
    }


    /**
     * Changes one session's hold state and sends the modify. The CallInfo flag is updated first
     * and outside the try, so the session must carry a CallInfo under SESSION_KEY. Holding closes
     * and detaches the call's media before the modify, while unholding makes the session current.
     * Returns false for a null session or any error from the modify.
     */
    private static boolean setHold(CallSession session, boolean hold, SignUpSession modCallback) {
        boolean result = false;
        if (session == null) {
            LogUtils.logDebug(tag, "cannot get session with the uid !");
        } else {
            CallInfo callInfo = getCallInfo(session);
            callInfo.setOnHold(hold);

            try {
                if (hold) {
                    MediaRTPSessions mrtps = (MediaRTPSessions) session.getMediaSessions();
                    if (mrtps != null) {
                        mrtps.closeAllSessions();
                    }
                    session.setMediaSessions(null);
                } else {
                    setCurrentSession(session);
                }
                session.modify(Boolean.valueOf(hold), null, modCallback);

                result = true;
            } catch (Throwable e) {
                LogUtils.logErrorException(tag, "hold error", e);
            }

        }

        return result;
    }

    /**
     * True when the message's SDP body matches one of the stack's configured video codecs, as
     * judged by SdpMatcher; an unparsable body counts as no match.
     */
    public static boolean matchesCodecs(SipMessage msg) {
        boolean res = false;
        try {
            res = SdpMatcher.matchesCodecs(msg.getBody(), sipStack.videoCodecs);
        } catch (SdpException je) {
            LogUtils.logErrorException(tag, "Oops; ", je);
        }

        return res;
    }

    /**
     * Compares the arguments with the values stored by the last successful initTransport; any
     * difference, including null against non-null, counts as a change, so the first call reports a
     * change unless all four arguments are null.
     */
    public static boolean transportChanged(TransportType transportType,
            InetAddress localHost, InetAddress dnsHost,
            InetAddress secondaryDnsHost) {
        return !sameAddress(localHost, PhoneCommands.localHost)
                || PhoneCommands.transport != transportType
                || !sameAddress(dnsHost, PhoneCommands.dnsHost)
                || !sameAddress(secondaryDnsHost,
                PhoneCommands.secondaryDnsHost);
    }


    /**
     * Answers the session with the given id. Focus is switched first, which holds any other active
     * call and unholds this one; ringtone, beeping, ringback and media player are stopped next.
     * After answer the CallInfo turns CONNECTED, the start time read by getCallStartTime is
     * stored, and the session becomes current and unmuted. Returns false for an unknown id or any
     * failure while answering.
     */
    public static boolean acceptCall(String uid) {
        boolean res = false;
        LogUtils.logDebug(tag, "accept " + uid);
        CallSession session = PhoneCommands.findSessionById(uid);

        if (session == null) {
            LogUtils.logDebug(tag, "session is null");
        } else {
            switchCallFocus(session);
            Ringer.stopRingtone(false);
            AcAudioManager.getInstance().stopIncomingCallBeeping();
            getDialogCallId(uid);
            Ringer.stopRingback();
            Ringer.stopMediaPlayer();

            try {
                // Video is offered in the answer only when the user has it enabled.
                session.setVideoEnabled(VideoBaseActivity.videoOption == VideoOption.OPTION_ENABLED_USER_ENABLED);
                session.answer();
                CallInfo callInfo = getCallInfo(session);
                callInfo.setState(CallState.CONNECTED);
                session.setProperty("session_property_call_start_time", Long.valueOf(System.currentTimeMillis()));
                CallTracker.onCallStarted(session);

                setCurrentSession(session);

                PhoneCommands.setSessionMute(session, false);

                EventBus.postCallConnected(uid);
                res = true;
            } catch (Throwable e) {
                LogUtils.logErrorException(tag, "accept", e);
            }
        }

        return res;
    }

    /**
     * Public entry point with the same arguments and result as callWithReplace.
     */
    public static boolean callWithDisplayName(String from, String to,
            String replCallID, String phoneNumber, String toDisplayName) {
        return callWithReplace(from, to, replCallID, phoneNumber, toDisplayName);
    }

    /**
     * Places an outgoing call and returns whether it was started. It fails at once when the
     * session limit is reached or there is no account. Other active calls are held and the ringer
     * muted before the INVITE. The CallInfo is keyed by the dialog id, or by the request's Call-ID
     * when no dialog id exists yet, which is the same id getDialogId later returns for this
     * session.
     */
    public static boolean makeCall(String address, String originalNumber, boolean videoEnabled) {
        boolean res;
        if (PhoneCommands.isSessionLimitReached()) {
            res = false;
        } else {
            LogUtils.logDebug(tag, "call " + address + " originalNumber "
                    + originalNumber);

            if (!PhoneCommands.hasAccount()) {
                res = false;
            } else {
                CallSession session;

                List sessions = getDialogIds();
                if (sessions.size() <= 0) {
                    // Ring state is saved only when no session exists yet, so later calls do not
                    // overwrite the backup taken before the first.
                    storeDeviceRingState();

                    saveRingerState();
                }

                try {
                    holdIdleSessions();

                    Ringer.muteRinger();

                    Map extraHeaders = null;

                    LoginSettings.getInstance();
                    // With the CLIP header option on, only the initial INVITE gets the extra
                    // header, while re-INVITEs get an empty list.
                    if (LoginSettings.isClipHeaderEnabled()) {
                        extraHeaders = new HashMap();
                        List values = new ArrayList();
                        values.add(new SipHeader("", "enabled"));
                        extraHeaders.put("INVITE", values);
                        extraHeaders.put("REINVITE", new ArrayList());
                    }

                    session = sipStack.createCall(
                            PhoneCommands.getAccount(),
                            address, null, extraHeaders, null, videoEnabled);

                    Dialog2 dialog = session.getDialog();
                    String uid = dialog == null || dialog.getDialogId() == null ? null
                            : dialog.getDialogId().getValue();
                    if (uid == null)
                        uid = session.getRequest().getCallId();

                    CallInfo callInfo = new CallInfo(uid);
                    callInfo.setRemoteUser(originalNumber);
                    callInfo.resetTimer();
                    callInfo.setState(CallState.OUTGOING);
                    callInfo.setDisplayName(address);
                    callInfo.startTimer();
                    // SESSION_KEY is the property getCallInfo reads; it is set before invite so
                    // the CallInfo already exists for any callback the INVITE triggers.
                    session.setProperty("SESSION_KEY", callInfo);
                    session.setProperty("original_number", originalNumber);
                    LoginSettings.getInstance();
                    session.setCallOption(LoginSettings.getCallOption());
                    session.invite();
                    session.setProperty("original_number", originalNumber);
                    callEnded = false;
                } catch (TransportException te1) {
                    // A transport error whose message mentions STUN is reported through a STUN
                    // result event and returns true; any other error returns false.
                    if (te1.getMessage() != null && te1.getMessage().toLowerCase().contains("stun")) {
                        EventBus.postStunResult(StunResult.FAILED);
                        return true;
                    }
                    LogUtils.logErrorException(tag, "error during call", te1);
                    return false;
                } catch (Throwable e) {

                    LogUtils.logErrorException(tag, "error during call", e);

                    return false;
                }

                res = true;
            }
        }

        return res;
    }

    /**
     * A null id returns false; otherwise this delegates to setHold without a callback, which also
     * returns false when the id is unknown.
     */
    public static boolean setHoldDialog(String dialogId, boolean hold) {
        boolean result = false;
        if (dialogId == null) {
            result = false;
        } else {
            LogUtils.logDebug(tag, "hold dialogId=" + dialogId
                    + (!hold ? " OFF" : ""));

            CallSession session = PhoneCommands.findSessionById(dialogId);
            result = setHold(session, hold, null);
        }
        return result;
    }


    public static boolean sendMessage(String uri, byte[] data, String type) {
        return sendMessageWithHeaders(uri, data, type, null);
    }

    /**
     * Sends a SIP MESSAGE through the account. When a header list is given, a SIP_MESSAGE_ID
     * header with a random value from 0 to 9998 is appended to that same list, so the caller's
     * list grows by one. Returns false without an account or on any error.
     */
    public static boolean sendMessageWithHeaders(String uri, byte[] data, String type, List headers) {
        boolean result = false;
        LogUtils.logDebug(tag, "send message " + uri);
        if (!PhoneCommands.hasAccount()) {
            result = false;
        } else {
            try {
                if (headers != null) {
                    int id = new Random().nextInt(9999);
                    headers.add(new SipHeader("SIP_MESSAGE_ID", String.valueOf(id)));
                }
                RegistrationManager.sendMessage(PhoneCommands.getAccount(), uri, data,
                        type, headers);
                result = true;
            } catch (Throwable e) {
                LogUtils.logErrorException(tag, "send message error", e);
            }
        }
        return result;
    }

    /**
     * Null-aware equality used by transportChanged: two nulls are equal, null and non-null are
     * not.
     */
    private static boolean sameAddress(InetAddress addr1, InetAddress addr2) {
        return addr1 == null ? addr2 == null : addr1.equals(addr2);
    }

    public static CallSession getCurrentSession() {
        LogUtils.logError(tag, "getCurrentSession: " + currentSession);
        return currentSession;
    }

    /**
     * Posts the call-ended event and stops ringing sounds. The SIP response is passed on only for
     * reason 3, every other reason posts null. Whether an active session remains is passed to
     * stopRingtone.
     */
    static void finishCallUi(CallEndReason lastResponse, int reason) {
        final CallEndReason lr = (reason == 3 ? lastResponse
                : null);

        EventBus.postCallEnded(lr, reason);

        Ringer.stopRingtone(hasActiveSession());
        Ringer.stopMediaPlayer();
        AcAudioManager.getInstance().stopIncomingCallBeeping();
    }

    /**
     * Rejects with 486 Busy Here.
     */
    public static void rejectCall(String uid) {
        rejectCallWithCode(uid, 486);
    }

    /**
     * Rejects an incoming session with the given SIP status code. In push mode the push flag is
     * cleared first: if the push call did not arrive in the foreground the app is restarted,
     * otherwise the push flags are cleared and a normal login starts. Ringing sounds stop whether
     * or not the session is found.
     */
    public static void rejectCallWithCode(String uid, int code) {
        final CallSession toReject = PhoneCommands.findSessionById(uid);
        LogUtils.logDebug(tag, " reject session:" + toReject);
        if (Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
            Prefs.setBoolean(PrefKey.PUSH_MODE_CALL, false);

            if (!Prefs.getBoolean(PrefKey.PUSH_CALL_IN_FOREGROUND)) {
                Prefs.setBoolean(PrefKey.APP_OPEN, false);
                FeatureFlags.restartApp();
            } else {
                Prefs.setBoolean(PrefKey.PUSH_MODE_ACTIVE, false);
                Prefs.setBoolean(PrefKey.PUSH_CALL_IN_FOREGROUND, false);
                LoginManager.startLogin();
            }
        }

        Ringer.stopRingtone(hasActiveSession());
        Ringer.stopMediaPlayer();
        AcAudioManager.getInstance().stopIncomingCallBeeping();

        if (toReject != null) {
            try {
                toReject.getUserData();

                Ringer.stopRingback();

                toReject.reject(code);
            } catch (Throwable e) {
                LogUtils.logErrorException(tag, "reject", e);
            }
        }
    }

    /**
     * In a conference every session is muted or unmuted; otherwise only the first active session,
     * held or not. The global flag is set last, even when no session was found.
     */
    public static void setMuteAll(boolean newState) {
        if (PhoneCommands.hasConference()) {
            List sids = sipStack.getSessions();
            for (Iterator iterator = sids.iterator(); iterator
                    .hasNext();) {
                CallSession session = (CallSession) iterator.next();
                setSessionMute(session, newState);
            }
        } else {
            setSessionMute(findSession(true), newState);
        }
        muted = newState;
    }

    /**
     * Rebuilds the SIP transport only when transportChanged reports a difference, and returns true
     * only then. The local port comes from the SIP source port setting, either one number or a
     * "low-high" range, and an empty setting passes port 0. DNS servers are written to the
     * dns.server system property as "primary" or "primary,secondary". The new values are stored
     * for the next comparison only after the transport has started.
     */
    public static boolean initTransport(TransportType transportType, InetAddress localHost,
            InetAddress dnsHost, InetAddress secondaryDnsHost) throws TransportException {
        boolean result = false;
        if (transportChanged(transportType, localHost, dnsHost, secondaryDnsHost)) {
            LogUtils.logDebug(tag, "init transport=" + transportType + " localHost=" + localHost
                    + " dnsHost=" + dnsHost + "," + secondaryDnsHost);
            // The issuer-checking trust manager replaces the TLS default unless
            // default_trust_manager_enabled is set.
            if (!FeatureFlags.isResourceTrue(StringIds.default_trust_manager_enabled)) {
                TlsConfig.setTrustManager(new AuthorizedIssuerTrustManager());
            }

            // the local port is either a fixed number or a "low-high" range
            LoginSettings.getInstance();
            String portSetting = LoginSettings.getSipSrcPort();
            int port;
            if (portSetting != null && !portSetting.equals("")) {
                try {
                    port = Integer.valueOf(portSetting);
                } catch (Throwable e) {
                    // Range example: "5060-5070" gives nextInt(10) + 5060, so a port from 5060 to
                    // 5069 and never the high bound itself; a range whose high bound is not above
                    // the low one makes nextInt throw out of this method.
                    String[] bounds = portSetting.split("-");
                    int low = Integer.valueOf(bounds[0]);
                    port = new Random()
                            .nextInt(Integer.valueOf(bounds[1]).intValue() - Integer.valueOf(bounds[0]).intValue()) + low;
                }
            } else {
                port = -1;
            }
            int localPort = port == -1 ? 0 : port;
            sipStack.initTransport(localHost, localPort, transportType == TransportType.UDP,
                    transportType == TransportType.TCP, transportType == TransportType.TLS);
            sipStack.startTransport();
            if (dnsHost != null) {
                String hostAddress = dnsHost.getHostAddress();
                System.setProperty("dns.server",
                        (secondaryDnsHost != null ? hostAddress + "," + secondaryDnsHost.getHostAddress() : hostAddress) + "");
            }
            PhoneCommands.localHost = localHost;
            PhoneCommands.transport = transportType;
            PhoneCommands.dnsHost = dnsHost;
            PhoneCommands.secondaryDnsHost = secondaryDnsHost;
            result = true;
        }
        return result;
    }


    /**
     * Transfers the call uid to the call secondUid when the first call's CallInfo marks it
     * transferable, so uid must name a session carrying a CallInfo. Returns false once the
     * transfer request has been attempted, whether or not it raised a TransportException, and true
     * when the call is not transferable.
     */
    public static boolean attendedTransfer(String uid, String secondUid) {
        boolean flag = true;
        CallSession sessionAswer = findSessionById(secondUid);
        CallSession sessionRemote = findSessionById(uid);
        CallInfo callInfo = getCallInfo(sessionRemote);
        if (callInfo.isTransferable()) {
            try {
                sipStack.attendedTransfer(sessionAswer, sessionRemote);
            } catch (TransportException e) {
                LogUtils.logDebugException(tag, "attendedTransfer error", e);
            }
            flag = false;
        } else {

            flag = true;

        }
        return flag;

    }

    /**
     * Places a call carrying a Replaces header for an existing dialog plus an X-Application-Token
     * header with the stored device registration id. The active call is held first, and the target
     * display name becomes pushCallerName, which buildCallerInfo uses in push mode. Returns false
     * without an account or on any error; otherwise the CallInfo is set up as in makeCall.
     */
    private static boolean callWithReplace(String replaceCallFrom,
            String replaceCallTo, String replaceCallID, String phoneNumber,
            String toDisplayName) {

        LogUtils.logDebug(tag,
                "call with replace " + "replaceCallFrom: " + replaceCallFrom
                        + " replaceCallTo: " + replaceCallTo
                        + " replaceCallID: " + replaceCallID + " phoneNumber: "
                        + phoneNumber + " toDisplayName: " + toDisplayName);
        if (!PhoneCommands.hasAccount()) {
            LogUtils.logDebug(tag, "account is not set");
            return false;
        }

        CallSession session;
        List sessions = getDialogIds();
        if (sessions.size() <= 0) {
            storeDeviceRingState();

            saveRingerState();
        }
        try {
            session = PhoneCommands.getActiveSession();
            if (session != null) {
                PhoneCommands.setHold(session, true, null);
            }

            String registerId = Prefs.getString(PrefKey.DEVICE_REGISTRATION_ID);

            LogUtils.logDebug(tag, "registerId: " + (registerId != null ? "set" : "null"));

            pushCallerName = toDisplayName;

            Map extraHeaders = new HashMap();
            List values = new ArrayList();
            values.add(new ReplacesHeader(replaceCallID, replaceCallTo,
                    replaceCallFrom, false));

            values.add(new SipHeader( "X-Application-Token", registerId));

            extraHeaders.put("INVITE", values);
            extraHeaders.put("REINVITE", new ArrayList());
            // For the GVT login type the stored login number is called instead: "+55" is prefixed
            // and "+5541" removed, so "41987654321" becomes "+5541987654321" and then "987654321",
            // while a number not starting with 41 keeps the +55 prefix.
            String targetPhone = GenericLoginHelper.getLoginType() == LoginType.GVT_CLIENT
                    ? ("+55" + Prefs.getString(PrefKey.GVT_LOGIN_PHONE_NUMBER)).replace("+5541", "")
                    : phoneNumber;

            RegistrationManager.setB2bEnabled(FeatureFlags.isResourceTrue(StringIds.b2b_services_enabled));

            session = sipStack.createCall(PhoneCommands.getAccount(),
                    targetPhone, null, extraHeaders, null,
                    false);
            session.setProperty("original_number", pushCallerName);

            Dialog2 dialog = session.getDialog();
            String uid = dialog == null || dialog.getDialogId() == null ? null
                    : dialog.getDialogId().getValue();
            if (uid == null)
                uid = session.getRequest().getCallId();

            CallInfo callInfo = new CallInfo(uid);
            callInfo.setRemoteUser(toDisplayName);
            callInfo.resetTimer();
            callInfo.setState(CallState.OUTGOING);
            callInfo.setDisplayName(toDisplayName);
            callInfo.startTimer();

            session.setProperty("SESSION_KEY", callInfo);
            LoginSettings.getInstance();
            session.setCallOption(LoginSettings.getCallOption());
            session.invite();

            callEnded = false;
            return true;
        } catch (Throwable e) {
            LogUtils.logErrorException(tag, "error during call", e);
        }
        return false;
    }

    /**
     * Returns the session's user data cast to String, or null for an unknown id; a non-String
     * value would throw ClassCastException.
     */
    public static String getDialogCallId(String uid) {
        CallSession session = PhoneCommands.findSessionById(uid);
        return session == null ? null : (String) session.getUserData();
    }

    /**
     * Mutes or unmutes one session. The CallInfo flag is updated first, with errors such as a
     * missing CallInfo only logged, then every RTP session of the call. The global muted flag
     * follows only when the call has at least one RTP session.
     */
    private static void setSessionMute(CallSession session, boolean mute) {
        LogUtils.logDebug(tag, "Setmute: " + mute);
        if (session != null) {
            try {
                CallInfo cf = getCallInfo(session);
                LogUtils.logDebug(tag, "callInfo: "  + mute);
                cf.setMuted(mute);
                LogUtils.logDebug( tag,  "callInfo2: "+ getCallInfo(session).isMuted());
            } catch (Exception e) {
                LogUtils.logDebug( tag, "oops" + e.getMessage());
            }

            MediaRTPSessions mrtpSessions = (MediaRTPSessions) session.getMediaSessions();
            if (mrtpSessions != null) {
                for (Iterator i = mrtpSessions.getRTPSessionsList().iterator(); i.hasNext(); ) {
                    RTPSession rsess = (RTPSession) i.next();
                    rsess.setMute(mute);
                    muted = mute;
                }
            }
        }
    }

    /**
     * Applies the volume to every audio RTP session of the call. Precondition: the id names a
     * session that currently has media sessions.
     */
    public static void setVolume(String uid, int volume) {
        CallSession session = findSessionById(uid);
        MediaRTPSessions mrtpSessions = (MediaRTPSessions) session.getMediaSessions();
        for (Iterator i = mrtpSessions.getRTPSessionsList().iterator(); i.hasNext(); ) {
            RTPSession rsess = (RTPSession) i.next();
            if (rsess instanceof AudioRTPSession)
                ((AudioRTPSession) rsess).setVolume(volume);
        }
    }

    /**
     * Registers the account when policy allows. It returns early when mode changes are disabled or
     * the MAC check rejects the network id. With Home and Go enabled, a popup reports whether the
     * Wi-Fi MAC is allowed, and a disallowed one stops login. Registration then needs a connected
     * network, allowed country access, no push call in progress and an account; reregister resets
     * registration first. Keep-alive and retry intervals are applied after registration starts.
     */
    public static void login(boolean reregister) {
        LogUtils.logDebug(tag, "login");
        BasePicoStart.onLogin();

        if (!Prefs.getBoolean(PrefKey.ENABLE_APPLICATION_ON_MODE_CHANGE)
                || (ConnectionPolicy.isMacCheckEnabled() && !ConnectionPolicy.isAllowedAddress(AppPrefs.getNetworkId()))) {
            return;
        }

        ConnectivityManager cmgr =
                (ConnectivityManager) AppContext.get().getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        if (!ConnectionPolicy.isWifiMacAllowed(cmgr)) {
            if (Prefs.getBoolean(PrefKey.HOME_AND_GO_ENABLED)) {
                LogUtils.logDebug( tag, "This newtork is not allowed" );

                Intent intent = new Intent(AppContext.get(),
                        PopUpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("popup_option", DialogId.MAC_ADDRESS_FAILED);
                AppContext.get().startActivity(intent);
                return;
            }
        } else {
            if (Prefs.getBoolean(PrefKey.HOME_AND_GO_ENABLED)) {
                LogUtils.logDebug( tag, "This newtork is allowed" );

                Intent intent = new Intent(AppContext.get(),
                        PopUpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("popup_option", DialogId.MAC_ADDRESS_OK);
                AppContext.get().startActivity(intent);
            }
        }

        boolean networkAvailable = com.oblezo.log.config.ConfigHelper.isConnected(cmgr);
        if (networkAvailable && (ConnectionPolicy.getDefaultCountryAccess() == LoginState.ALLOWED)
                && !Prefs.getBoolean(PrefKey.PUSH_MODE_CALL) && PhoneCommands.hasAccount()) {
            C2dmUtils.addRegisterHeaders();
            if (reregister)
                sipStack.resetRegistration();
            sipStack.setRegistered(PhoneCommands.getAccount(), true);// registering

            boolean b2bServiceEnabled = FeatureFlags.isResourceTrue(StringIds.b2b_services_enabled);
            RegistrationManager.setB2bEnabled(b2bServiceEnabled);

            String hlteste =
                    AppContext.get().getResources().getString(StringIds.extra_registration);
            // Extra registration is enabled when the extra_registration resource is "0".
            if ("0".equals(hlteste)) {
                RegistrationManager.enableExtraRegistration();
            }

            String sipSocketOption =
                    AppContext.get().getResources().getString(StringIds.udp_keep_alive);

            // A udp_keep_alive of "0" leaves the keep-alive untouched; any other value is
            // multiplied by 1000, e.g. "25" gives 25000, and a non-numeric value falls back to 30,
            // giving 30000.
            if (!"0".equals(sipSocketOption)) {
                int sipSo = 30;

                try {
                    sipSo = Integer.parseInt(sipSocketOption);
                } catch (NumberFormatException e) {
                    LogUtils
                            .logError(tag, "wrong format of 'udp_keep_alive' flag, must be number");
                }
                LogUtils.logDebug(tag, "udp Keep Alive: " + sipSo);

                int timeoutSec = sipSo * 1000;
                RegistrationClient.setKeepAliveInterval(timeoutSec);
            }

            applyRetryIntervals();

            LogUtils.logDebug( tag, "login finished");
        }
    }

    public static boolean hasMultipleSessions() {
        return getDialogIds().size() > 1;
    }

    public static CallInfo getCallInfoForDialog(String uid) {
        CallSession session = PhoneCommands.findSessionById(uid);
        return getCallInfo(session);
    }

    /**
     * Returns the first stack account, or null when the stack has no account list. Any failure,
     * including an empty list, becomes IllegalStateException, so callers check hasAccount first.
     */
    public static Account2 getAccount() {
        Account2 retVal = null;
        try {
            if (sipStack.getAccounts() != null) {
                retVal = (Account2) PhoneCommands.sipStack.getAccounts().get(0);
            }
        } catch (Throwable e) {
            throw new IllegalStateException("account did not set");
        }

        return retVal;
    }

    /**
     * Starts every audio or video RTP session of the call on the first negotiated description of
     * its kind. Audio uses the first audio and first DTMF description, video the first video
     * description, and other sessions are skipped. Precondition: the call has media sessions and
     * at least one audio description for its audio RTP session. A failure while starting closes
     * that RTP session and detaches all media from the call.
     */
    private static void startMedia(CallSession session, boolean hasMedia) {
        List audioDesc1 = session.getAudioMedia(true);
        List audioDesc2 = session.getDtmfMedia(true);
        List videoDesc = session.getVideoMedia(true);

        MediaRTPSessions mrtpSessions = (MediaRTPSessions) session.getMediaSessions();
        MediaDescription mdAudio = null;
        MediaDescription mdDtmf = null;
        for (Iterator i = mrtpSessions.getRTPSessionsList().iterator(); i.hasNext(); ) {
            RTPSession rsess = (RTPSession) i.next();
            if (rsess.rtpSessionType == RTPSessionType.AUDIO) {
                AudioRTPSession audiorsess = (AudioRTPSession) rsess;

                mdAudio = (MediaDescription) audioDesc1.get(0);
                mdDtmf = audioDesc2.size() == 0 ? null : (MediaDescription) audioDesc2
                        .get(0);

                // hasMedia is the isModifying flag from onRtpChanged; setAudioInCall is invoked
                // only when it is true.
                if (hasMedia) {
                    audiorsess.setAudioInCall();
                }

            } else if (rsess.rtpSessionType == RTPSessionType.VIDEO
                    && videoDesc.size() > 0) {
                LogUtils.logDebug(tag, "video codec detected");
                mdAudio = (MediaDescription) videoDesc.get(0);
                mdDtmf = null;
            } else
                continue;
            try {
                // The route in force before the start is remembered and restored below if starting
                // the stream changed it, so e.g. a headset route stays on the headset.
                AudioRoute oldRoute = AcAudioManager.getInstance()
                        .getCurrentAudioRoute();
                LogUtils.logDebug(tag, "old route = " + oldRoute);
                session.getUserData();
                Ringer.stopRingback();
                rsess.start(mdAudio, mdDtmf, DuplexMode.BOTH,
                        false);
                CallInfo callInfo = getCallInfo(session);
                // In a conference every call's audio session joins the conference; the loop stops
                // at the first call without media, leaving any calls after it out.
                if (callInfo.isConference()) {
                    for (Iterator idIterator = getDialogIds().iterator(); idIterator
                            .hasNext();) {
                        String nextUid = (String) idIterator.next();

                        MediaRTPSessions nextRsess =
                                (MediaRTPSessions) findSessionById(nextUid).getMediaSessions();
                        if (nextRsess != null) {
                            for (Iterator sessionIterator = nextRsess.getRTPSessionsList()
                                    .iterator(); sessionIterator.hasNext();) {

                                RTPSession nextRsesss = (RTPSession) sessionIterator.next();
                                if (nextRsesss.rtpSessionType == RTPSessionType.AUDIO) {
                                    ((AudioRTPSession) nextRsesss).addToConference();
                                }
                            }
                        } else
                            break;
                    }
                }
                LogUtils.logDebug(tag, "CallInfo mute = " + callInfo.isMuted());
                // A mute chosen before the media restarted is applied again to the new RTP
                // sessions.
                if (callInfo.isMuted()) {
                    setSessionMute(session, true);
                }

                // restore the audio route that was active before starting the session
                AudioRoute newRoute = AcAudioManager.getInstance()
                        .getCurrentAudioRoute();
                if (newRoute != oldRoute) {
                    AcAudioManager.getInstance().setAudioRoute(oldRoute);
                }


                LogUtils.logDebug(tag, "newRoute route = " + newRoute);
            } catch (Throwable e) {
                LogUtils.logErrorException(tag, "start rtp session error", e);
                rsess.close();
                session.setMediaSessions(null);
            }
        }
    }

    public static void setGsmCallActive(boolean active) {
        inGsmCall = active;
    }

    /**
     * Returns the CallerInfo for the remote party of a session, or null for a null session. When
     * the request has Via headers and the From-based info has a display name, that is returned.
     * Otherwise the From side is used if its user differs from the account's user name, else the
     * To side, so a call placed by this account reports the callee.
     */
    public static CallerInfo getCallDetails(CallSession originSession) {
        CallerInfo ci = null;

        FromHeader fromInfo = null;
        ToHeader toInfo = null;
        ViaHeader[] vias = null;
        if (originSession != null) {
            try {
                fromInfo = originSession.getRequest().getFrom();
                toInfo = originSession.getRequest().getTo();
                vias = originSession.getRequest().getViaHeaders();
            } catch (TransportException err) {
                LogUtils.logErrorException("PhoneCommands", "sip error", err);
                new CallerInfo("", "");
            }

            CallerInfo fromLocal = buildCallerInfo(originSession, fromInfo);
            CallerInfo toLocal = buildCallerInfo(originSession, toInfo);
            if ((vias != null) && (vias.length > 0)) {
                ci = buildCallerInfo(originSession, fromInfo);
                if (!ci.getDisplayName().equals("")) {
                    return ci;
                }
            }

            if (!PhoneCommands.getAccount().getUserName().equals(fromInfo.getAddress().getUri().getUser())) {
                ci = fromLocal;
            } else {
                ci = toLocal;
            }
        }
        return ci;
    }

    /**
     * Returns the first active session in stack order, skipping held ones when anyStatus is false;
     * null when none matches.
     */
    private static synchronized CallSession findSession(boolean anyStatus) {
        List sessions = sipStack.getSessions();
        for (Iterator iterator = sessions.iterator(); iterator.hasNext();) {
            CallSession singleSession = (CallSession) iterator.next();
            if (singleSession.isActive()) {
                if (anyStatus || !singleSession.isOnHold()) {
                    return singleSession;
                }
            }
        }

        return null;
    }

    /**
     * Clears all stack accounts; any error is only logged.
     */
    public static void clearAccounts() {
        try {
            sipStack.clearAccounts();
        } catch (Throwable e) {
            LogUtils.logError("PhoneCommands", " clearAccounts() error = : " + e);
        }
    }

    /**
     * Takes every call out of the conference: each CallInfo flag is cleared and each audio RTP
     * session leaves the conference, then focus moves to uid, which holds the others. The focus
     * switch runs once per call processed, and the loop stops at the first call without media.
     */
    public static void removeFromConferences(String uid) {
        CallSession suspendSession = null;
        for (Iterator iterator = sipStack.getSessions().iterator(); iterator
                .hasNext();) {
            CallSession session = (CallSession) iterator.next();
            CallInfo callInfo = getCallInfo(session);
            callInfo.setConference(false);
            MediaRTPSessions mrtpSessions = (MediaRTPSessions) session.getMediaSessions();
            if (mrtpSessions == null)
                break;
            for (Iterator i = mrtpSessions.getRTPSessionsList().iterator(); i
                    .hasNext();) {
                RTPSession rsess = (RTPSession) i.next();
                if (rsess.rtpSessionType == RTPSessionType.AUDIO)
                    ((AudioRTPSession) rsess).removeFromConference();
            }

            suspendSession = findSessionById(uid);
            switchCallFocus(suspendSession);
        }
    }

    public static int getZeroValue() {
        return 0;
    }

    /**
     * Id used by every session lookup: the dialog id when the dialog has one, else the initial
     * request's Call-ID, else an empty string; a null session also gives an empty string.
     */
    public static String getDialogId(CallSession session) {
        String uid;
        if (session == null) {
            uid = "";
        } else {
            Dialog2 dialog = session.getDialog();
            uid = dialog == null || dialog.getDialogId() == null ? null : dialog
                    .getDialogId().getValue();
            if (uid == null) {
                uid = "";
                try {
                    uid = session.getRequest().getCallId();
                } catch (Throwable err) {
                }
            }
        }
        return uid;
    }

    public static boolean isOnHold(String uid) {
        CallSession session = PhoneCommands.findSessionById(uid);

        // unknown uid: fall back to the only session, if there is exactly one
        if (session == null) {
            List sessions = sipStack.getSessions();
            if (sessions.size() != 1) {
                return false;
            }
            session = (CallSession) sessions.get(0);
        }

        // The hold flag comes from the CallInfo as set by setHold, not from the session, so the
        // session must carry a CallInfo.
        CallInfo callInfo = getCallInfo(session);
        return callInfo.isOnHold();
    }

    /**
     * Linear search comparing each session's getDialogId with id; a null id never matches, so it
     * returns null.
     */
    public static CallSession findSessionById(String id) {
        List sessions = sipStack.getSessions();
        for (Iterator iterator = sessions.iterator(); iterator.hasNext();) {
            CallSession session = (CallSession) iterator.next();
            if (getDialogId(session).equals(id))
                return session;
        }
        return null;
    }

    /**
     * With more than one session, holds every other active call that is not already held and then
     * unholds the given one, which sends a modify even if it was not held; with a single session
     * nothing is sent.
     */
    public static void switchCallFocus(CallSession session) {
        CallSession suspendSession;
        List sessions = sipStack.getSessions();
        if (sessions.size() > 1) {
            for (Iterator iterator = sessions.iterator(); iterator.hasNext();) {
                suspendSession = (CallSession) iterator.next();
                if (suspendSession != session && suspendSession.isActive()
                        && !suspendSession.isOnHold()) {
                    LogUtils.logDebug( "PhoneCommands",
                            "accept second call uid=" + (String) session.getUserData()
                            + " set the first call uid="
                            + (String) suspendSession.getUserData() + " on hold");
                    setHoldDialog(getDialogId(suspendSession), true);
                }
            }

            setHoldDialog( getDialogId(session), false);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }


    /**
     * Reads the start time stored on the session by acceptCall or onCallProgress; a missing or
     * unparsable property gives -1.
     */
    public static long getCallStartTime(CallSession session) {
        long startTime = -1;
        try {
            startTime =
                    Long.valueOf(session.getProperty("session_property_call_start_time").toString())
                            .longValue();
        } catch (Exception e) {
        }

        return startTime;
    }

    public static void resetInitialized() {
        PhoneCommands.initialized = false;
    }


    /**
     * An unknown id reaches hangupSession as null, which logs and returns false.
     */
    public static boolean hangupCall(String uid) {
        LogUtils.logDebug("PhoneCommands", "hangupCall uid=" + uid);
        LogUtils.logDebug(tag, "hangup " + uid);
        CallSession session = PhoneCommands.findSessionById(uid);
        return hangupSession(session);

    }

    public static boolean hasAccount() {
        return sipStack.getAccounts().size() > 0;
    }


    /**
     * Configures and starts the SIP stack. Stack layers are initialized, then keep-alive,
     * transport option, DNS resolver, scheduler and key stores are set, listeners and video codecs
     * installed, and the stack is started and configured with local port, user agent and session
     * timers. The stack listener is installed and initialized set only at the very end, so an
     * exception partway leaves isInitialized false.
     */
    public static void initSipStack() throws TransportException {
        SipConfig.initTimers();
        SipConfig.initTransactionLayer();
        SipConfig.initTransportLayer();
        SipConfig.initDialogLayer();
        SipConfig.initHeaderFactory();
        SipConfig.initParser();
        SipConfig.initSessionTimers();

        if (FeatureFlags.isResourceTrue(StringIds.header_options_enabled)) {
            HeaderOptions.enable();
        }

        // The TCP keep-alive is three times the register expiry, in milliseconds: 3600 s gives
        // 10,800,000 ms, and no expiry (-1) keeps the default.
        int periodSec = getRegisterExpires();
        if (periodSec != -1) {
            int keepAliveTimeout = periodSec * 3000;
            LogUtils.logDebug("PhoneCommands", "setTcpKeepAlive: " + keepAliveTimeout + "millisec");
            SipConfig.setTcpKeepAlive((long) keepAliveTimeout);
        }

        // sip_transport_option must be numeric, or Integer.valueOf throws out of this method.
        SipConfig.setTransportOption(Integer.valueOf(AppContext
                .get().getResources().getString(StringIds.sip_transport_option)).intValue());
        SipConfig.applyConfig();

        DnsResolver.init();
        TransportManager.setResolver(new DnsResolver());

        if (FeatureFlags.isResourceTrue(StringIds.scheduler_enabled)) {
            Scheduler.setExecutor(BackgroundExecutor.getInstance());
            Scheduler.start();
        }

        byte[] password = {};
        String certPassword = new String(password);
        SipConfig.setContext(AppContext.get());
        // Key and trust stores are identified by their raw resource ids converted to strings.
        SipConfig.setKeyStore(Integer.toString(RawIds.keystore), certPassword, certPassword);
        SipConfig.setTrustStore(Integer.toString(RawIds.truststore), certPassword);
        SipConfig.setKeyStoreType("PKCS12");
        SipConfig.setKeyAlgorithm("");
        SipConfig.setVerifyHostname(Boolean.valueOf(AppContext.get().getString(StringIds.verify_hostname)).booleanValue());

        // instance becomes the session listener, so the callback methods below receive the call
        // events.
        sipStack.setSessionListener(instance);
        sipStack.setAccountListener(accountListener);
        sipStack.setCallbackListener(callbackListener);
        // The same configured limit drives isSessionLimitReached and the rejection check in
        // onIncomingSession.
        sipStack.setMaxSessions(FeatureFlags.getConfigInt());
        configureVideoCodecs();

        sipStack.init();
        sipStack.start();

        sipStack.setOptionEnabled(FeatureFlags.isResourceTrue(StringIds.stack_option_enabled));

        // Picks an even offset from the configured minimum port: with min 5000 and max 6000 the
        // pivot is 500, nextInt gives 0 to 499, doubled 0 to 998, so the local port is an even
        // number from 5000 to 5998. The maximum must exceed the minimum by at least 2, or nextInt
        // gets a bound below 1 and throws.
        Random generator = new Random();
        int portStart = Integer.valueOf(AppContext
                .get().getString(StringIds.local_port_min));
        int portEnd = Integer.valueOf(AppContext
                .get().getString(StringIds.local_port_max));
        int portPivot = (portEnd - portStart) / 2;
        int portRange = generator.nextInt(portPivot) * 2;
        portStart = portStart + portRange;
        RegistrationManager.getInstance().setLocalPort(portStart);

        sipStack.configure();

        LoginSettings.getInstance();
        // Remote ptime is ignored when the SIP remote ptime setting is off.
        sipStack.ignoreRemotePtime = !LoginSettings.isSipRemotePtimeEnabled();
        LoginSettings.getInstance();
        LogUtils.logDebug("TAG", "ignore remote ptime = " + (!LoginSettings.isSipRemotePtimeEnabled()));

        RegistrationManager.applyDefaults();

        String bytePadding = AppContext
                .get().getString(StringIds.byte_padding);
        // Byte padding is enabled only for the exact string "1".
        sipStack.setBytePadding(bytePadding.equals("1"));


        String businessName = AppContext
                .get().getString(StringIds.business_name);

        String versionName = DeviceInfo.getVersionName(AppContext
                .get())
                + "."
                + AppContext.get().getString(StringIds.build_number);
        // The user agent joins business name, app version with build number, "Android" and the OS
        // release with '-' and spaces turned into '_', all separated by '-'.
        String userAgent = businessName + "-" + versionName + "-" + "Android"
                + "-" + Build.VERSION.RELEASE.replace('-', '_').replace(' ', '_');
        RegistrationManager.setUserAgent(userAgent);

        // Session Timer Headers
        LoginSettings.getInstance();
        int minSE = LoginSettings.getMinSessionExpires();
        int init_se = Integer.valueOf(AppContext
                .get().getString(StringIds.session_expires));
        // The session expiry resource is raised to the server minimum, e.g. 90 with a minimum of
        // 1800 becomes 1800; nothing is set when the minimum is -1 or the resource is not
        // positive.
        if ((minSE != -1) && (init_se > 0)) {
            if (init_se < minSE)
                init_se = minSE;
            Dialog2.setDefaultSessionExpires(init_se);
        }

        sipStack.post(new StackInitTask());

        String expires = AppContext
                .get().getResources().getString(StringIds.override_register_expires);

        // Pelephone mode forces "0", which skips the fixed resend interval below.
        if (Prefs.getBoolean(PrefKey.PELEPHONE_IN_ENABLED)) {
            expires = "0";
        }

        LogUtils.logDebug( tag, "override expires = " + expires);
        // A non-zero override sets a fixed registration resend interval; non-numeric text falls
        // back to 45.
        if (!"0".equals(expires)) {
            int expiresInt;
            try {
                expiresInt = Integer.parseInt(expires);
            } catch (NumberFormatException e) {
                LogUtils
                        .logError( "PhoneCommands","wrong format of 'override_register_expires' flag, must be number");
                expiresInt = 45;
            }

            RegistrationClient.setFixedResendInterval(expiresInt);
        }

        sipStack.setStackListener(sessionListener);

        PhoneCommands.initialized = true;
    }


    /**
     * A null argument picks the first stack session, or stays null when there is none. Setting the
     * session that is already current posts a refresh event; no event is posted when the session
     * changes.
     */
    private static void setCurrentSession(CallSession session) {
        if (session == null) {
            List sessions = sipStack.getSessions();
            if (sessions.size() > 0) {
                CallSession nextSession = (CallSession) sessions.get(0);
                session = nextSession;
            }
        }

        LogUtils.logError( "PhoneCommands", "setCurrentSession: " + session);

        if (currentSession == session) {
            EventBus.postSessionRefresh();
        }

        currentSession = session;
    }

    /**
     * Dialog id only, with no Call-ID fallback as in getDialogId; missing parts give an empty
     * string. Used as the key for SessionStore.markHandled.
     */
    private static String getCallId(CallSession session) {
        String callId = "";
        try{
            callId = session.getDialog().getDialogId().getValue();
        }catch (Exception e) {
            LogUtils.logError(tag, "session call id is null");
        }
        return callId;
    }

    /**
     * Only when the extended video preference is TRUE is the stack's video list rebuilt from the
     * video_codecs configuration, filtered by addVideoCodec to codecs the device has enabled;
     * otherwise the existing list is left as it is.
     */
    public static void configureVideoCodecs() {
        if (Prefs.getTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN) == TriState.TRUE) {
            sipStack.videoCodecs.clear();

            String[] vcodecs = AppContext.get().getResources().getStringArray(ArrayResources.video_codecs);
            for (int i = 0; i < vcodecs.length; i++) {
                LogUtils.logDebug(tag, "Conf codec: " + vcodecs[i]);
            }

            List<CodecInfo> cl = (List<CodecInfo>) ConfigLoader.loadCodecs(ArrayResources.video_codecs);
            for (CodecInfo cinfo : cl) {
                LogUtils.logDebug(tag, "Codec supported in configuration files: " + cinfo.getName());
                addVideoCodec(cinfo);
            }
        }
    }


    /**
     * Reads the CallInfo stored under SESSION_KEY by makeCall, callWithReplace or
     * onIncomingSession; null for a null session or a session without one.
     */
    static CallInfo getCallInfo(CallSession session) {
        if (session != null)
            return (CallInfo) session.getProperty("SESSION_KEY");
        else
            return null;
    }

    public static void releaseResources() {
        StackResources.release();
    }

    /**
     * Chooses the codec list for the current network from CodecManager and applies it. The audio
     * list is cleared first, so the early returns for a missing login result or client
     * configuration leave no audio codecs. When either the Wi-Fi or the mobile list is empty, the
     * default list is used whatever the network.
     */
    public static void setCodecsForCms() {

        // Flush list of codecs
        sipStack.clearAudioCodecs();

        BCombinedLoginResultWrapper wrapper = LoginManager.getLoginResult();
        if (wrapper == null) {
            LogUtils.logError(tag, "setCodecsForCms(): CombinedLoginResultWrapper is null!");
            return;
        }

        if (wrapper.getCc() == null) {
            LogUtils.logError( tag, "setCodecsForCms(): SimplifiedBasicClientConfiguration is null!");
            return;
        }

        CodecManager cManager = CodecManager.getInstance();
        List predefinedCodecList = cManager.getDefaultCodecs();
        List wifiCodecList = cManager.getWifiCodecs();
        List mobileCodecList = cManager.getMobileCodecs();

        // if a connection specific list is empty use the predefined list
        if(wifiCodecList.size() == 0 || mobileCodecList.size() == 0)
        {
            LogUtils.logError( tag, "use default codec list");
            applyCodecList(predefinedCodecList);
        }
        else {
            // The network type is mapped through SwitchMaps.connectionTypes: 1 applies nothing, 2
            // the Wi-Fi list, 3 the mobile list, and any other value nothing, leaving the audio
            // list cleared.
            switch (SwitchMaps.connectionTypes[ConnectionPolicy.getNetworkType()]) {
                case 1:
                    LogUtils.logDebug(tag, "no connection no need to set codedc list");
                    break;
                case 2:
                    LogUtils.logDebug(tag, "wifi connection reset wifi codedc list");
                    applyCodecList(wifiCodecList);
                    break;
                case 3:
                    LogUtils.logDebug(tag, "3g connection reset 3g codedc list");
                    applyCodecList(mobileCodecList);
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * True for a dialog on the server side still in EARLY or OPENING, i.e. an incoming call not
     * yet answered; a null session or dialog gives false.
     */
    private static boolean isRingingSession(CallSession session) {
        boolean result = false;
        if (session != null) {
            Dialog2 dialog = session.getDialog();
            if (dialog != null) {
                DialogState state = dialog.getState();
                if (state == DialogState.EARLY
                        || state == DialogState.OPENING) {
                    if (dialog.isServer()) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Applies STUN host, port and timeout from the login settings to the account. Nothing happens
     * when the host is empty or cannot be resolved, and getByName may perform a DNS lookup on the
     * calling thread. The SIP and RTP STUN flags from the settings are both forced off when the
     * STUN_ENABLED preference is off, and the result is applied only when an account exists.
     */
    public static void updateStunSettings() {
        LoginSettings.getInstance();
        String host = LoginSettings.getStunHost();

        if (host != null && !host.equals("")) {
            LoginSettings.getInstance();
            int port = LoginSettings.getStunPort();
            LoginSettings.getInstance();
            int timeout = LoginSettings.getStunTimeout();

            InetAddress stunHost = null;
            try {
                stunHost = InetAddress.getByName(host);
            } catch (UnknownHostException uhe) {
                LogUtils.logErrorException(tag, "Unknow host: " + host + " ", uhe);
            }

            if (stunHost != null) {
                LoginSettings.getInstance();
                boolean enabledSip = LoginSettings.isStunSipEnabled();
                LoginSettings.getInstance();
                boolean enabledRtp = LoginSettings.isStunRtpEnabled();

                if (!Prefs.getBoolean(PrefKey.STUN_ENABLED)) {
                    enabledRtp = false;
                    enabledSip = false;
                }

                LogUtils.logError(tag, "" + enabledSip);
                LogUtils.logError(tag, "" + enabledRtp);

                Account2 account = PhoneCommands.getAccount();
                if (account != null) {
                    account.setStun(
                            new InetSocketAddress(stunHost, port),
                            timeout,
                            enabledSip,
                            enabledRtp);
                    RegistrationManager.applyStunSettings(account);
                }
            }
        }
    }


    /**
     * Ends one session and reports it. The session is marked terminating and hung up; a dialog on
     * our side still in OPENING also has its initial INVITE client transaction stopped and
     * terminated. An incoming call still in EARLY or OPENING is reported with reason 6 instead of
     * 5. The session is removed from the stack before onTerminated, so that callback sees only the
     * remaining calls. Returns false only for a null session.
     */
    private static boolean hangupSession(CallSession session) {
        boolean result = false;
        if (session == null) {
            LogUtils.logError("PhoneCommands", "No session in hangup ?");
        } else {

            session.markTerminating();

            boolean cancel = false;
            Dialog2 dialog = session.getDialog();
            if (dialog != null) {
                boolean isServer = dialog.isServer();
                DialogState state = dialog.getState();

                boolean serverEarly = isServer && (state == DialogState.OPENING || state == DialogState.EARLY);
                boolean clientOpening = !isServer && state == DialogState.OPENING;

                try {
                    session.hangup(false);
                } catch (Throwable e) {
                    LogUtils.logDebugException("PhoneCommands", "error during hangup", e);
                }
                if (clientOpening) {
                    // clear the pending client transaction of an unanswered outgoing call
                    InviteClientTransaction ct = (InviteClientTransaction) dialog.getInitialTransaction();
                    if (ct != null) {
                        ct.stopTimers();
                        ct.terminate();
                    }
                }
                cancel = serverEarly;
            }
            sipStack.removeSession(session);

            instance.onTerminated(session,
                    cancel ? 6 : 5,
                    null);

            result = true;
        }

        return result;
    }

    public static void loginDefault() {
        login(false);
    }

    /**
     * Notifies BasePicoStart even when there is no account, and unregisters the account only when
     * one exists.
     */
    public static void logout() {
        LogUtils.logDebug(tag, "logout");
        BasePicoStart.onLogout();
        if (PhoneCommands.hasAccount()) {
            sipStack.setRegistered(PhoneCommands.getAccount(), false);
        }
    }


    /**
     * True when some session is an incoming call still ringing: a server dialog in EARLY or
     * OPENING with CallInfo state INCOMING. The scan returns false as soon as it meets a session
     * without CallInfo, with state 0 or without a dialog, even if a later session would match.
     */
    public static boolean hasPendingCall() {
        boolean result = false;

        for (Iterator iterator = sipStack.getSessions().iterator(); iterator.hasNext();) {
            CallSession session = (CallSession) iterator.next();

            CallInfo callInfo = PhoneCommands.getCallInfo(session);
            if (callInfo == null || callInfo.getState() == 0) {
                return false;
            }

            Dialog2 dialog = session.getDialog();
            if (dialog == null) {
                return false;
            }

            DialogState state = dialog.getState();
            if (state == DialogState.EARLY
                    || state == DialogState.OPENING) {
                if (dialog.isServer()
                        && callInfo.getState() == CallState.INCOMING) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * True when some dialog on our side is in EARLY or OPENING, i.e. an outgoing call not yet
     * answered; a session without a dialog ends the scan with false. onIncomingSession rejects new
     * calls while this holds.
     */
    public static boolean hasEarlyMedia() {
        boolean result = false;

        for (Iterator iterator = sipStack.getSessions().iterator(); iterator.hasNext();) {
            CallSession session = (CallSession) iterator.next();

            Dialog2 dialog = session.getDialog();
            if (dialog == null) {
                return false;
            }

            DialogState state = dialog.getState();
            if (state == DialogState.EARLY
                    || state == DialogState.OPENING) {
                if (dialog.isClient()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }


    public static boolean isInGsmCall() {
        return inGsmCall;
    }

    /**
     * Dialog id only, without getDialogId's Call-ID fallback, so null before the active dialog has
     * an id.
     */
    public static String getActiveDialogId() {
        String dialogId = null;
        CallSession session = PhoneCommands.getActiveSession();

        if (session != null && session.getDialog() != null && session.getDialog().getDialogId() != null) {
            dialogId = session.getDialog().getDialogId().getValue();
        }

        return dialogId;
    }


    /**
     * First session whose CallInfo is INCOMING, or null; every session must carry a CallInfo.
     * onTerminated uses it to keep the call screen open while another call is ringing.
     */
    public static String getIncomingDialogId() {
        String dialogId = null;

        List list = getDialogIds();
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            String dialogIdItem = (String) iterator.next();

            CallSession session = PhoneCommands.findSessionById(dialogIdItem);
            CallInfo info = getCallInfo(session);
            if (info.getState() == CallState.INCOMING) {
                dialogId = dialogIdItem;
                break;
            }
        }

        return dialogId;
    }

    /**
     * Same scan as getIncomingDialogId, for the first OUTGOING call.
     */
    public static String getOutgoingDialogId() {
        String dialogId = null;

        List list = getDialogIds();
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            String dialogIdItem = (String) iterator.next();

            CallSession session = PhoneCommands.findSessionById(dialogIdItem);
            CallInfo info = getCallInfo(session);
            if (info.getState() == CallState.OUTGOING) {
                dialogId = dialogIdItem;
                break;
            }
        }

        return dialogId;
    }

    /**
     * Counts sessions against the configured limit; with a limit of 2, once two calls exist a
     * third cannot be placed.
     */
    public static boolean isSessionLimitReached() {
        int sessionCount = getDialogIds().size();

        int sessionLimit = FeatureFlags.getConfigInt();

        return sessionCount >= sessionLimit;
    }

    /**
     * Marks every call as part of a conference and takes held calls off hold so all calls run
     * together; afterwards hasConference is true whenever two or more sessions exist. Every
     * session must carry a CallInfo.
     */
    public static void suspendAll() {
        for (Iterator iterator = sipStack.getSessions().iterator(); iterator.hasNext();) {
            CallSession session = (CallSession) iterator.next();
            CallInfo info = getCallInfo(session);
            info.setConference(true);

            if (session.isOnHold()) {
                LogUtils.logDebug(tag, "session is OnHold");
                PhoneCommands.setHold(session, false, null);
            }
        }
    }

    /**
     * A single session never counts as a conference, whatever its CallInfo flag says.
     */
    public static boolean hasConference() {
        List sids = sipStack.getSessions();
        if (sids.size() >= 2) {
            for (Iterator iterator = sids.iterator(); iterator.hasNext();) {
                CallSession session = (CallSession) iterator.next();
                CallInfo callInfo = getCallInfo(session);
                if (callInfo != null && callInfo.isConference()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True if any call's CallInfo is TRANSFERRING; sessions without a CallInfo are skipped.
     */
    public static boolean hasTransferPending() {
        boolean result = false;

        for (Iterator iterator = sipStack.getSessions().iterator(); iterator.hasNext();) {
            CallSession session = (CallSession) iterator.next();
            CallInfo info = getCallInfo(session);
            if (info!=null&&info.getState() == CallState.TRANSFERRING) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Only logs that a login is in progress.
     */
    @Override
    public void onLoginInProgress(Account2 account) {
        LogUtils.logDebug(PhoneCommands.tag, (new StringBuilder()).append( "CALLBACK: loginInProgress ").append( account).toString());
    }

    /**
     * Stack callback for registration changes. If billing_header_name names a header, its value
     * from the response is saved as the last billing SIP message. On state 1 the connection policy
     * is checked again: disabled mode changes, a disallowed Wi-Fi MAC, a rejected network id, no
     * connection while the MAC check is off, or disallowed country access force a logout reported
     * as state 0. Otherwise the new state goes to handleLoginState, and the login-state event is
     * posted in both cases.
     */
    @Override
    public void onLoginStateChanged(Account2 account, int newState, int oldState, CallEndReason response) {
        LogUtils.logDebug(PhoneCommands.tag,
                (new StringBuilder()).append( "CALLBACK: loginStateChanged ").append( account)
                        .append( " newState=").append( Account2.stateName(newState)).append(
                        " prevState=").append( Account2.stateName(oldState)).toString());

        boolean mustLogout = false;
        try {
            String headerToSend = AppContext.get()
                    .getString(StringIds.billing_header_name);

            if (headerToSend != null && !headerToSend.equals("")) {
                SipHeader header = null;
                String headerValue = null;
                if (response != null) {
                    header = response.getHeader(headerToSend);
                    if (header != null) {
                        headerValue = header.getValue();
                    }
                }
                if (headerValue != null) {
                    Prefs.setString(PrefKey.BILLING_LAST_SIP_MESSAGE,
                            headerValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (newState == 1) {
            if (!Prefs.getBoolean(PrefKey.ENABLE_APPLICATION_ON_MODE_CHANGE)) {
                mustLogout = true;
            } else {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) AppContext
                                .get()
                                .getSystemService(
                                        Context.CONNECTIVITY_SERVICE);

                // Starts from the Wi-Fi MAC verdict; the checks below can only add reasons to log
                // out, never remove one.
                mustLogout = !ConnectionPolicy.isWifiMacAllowed(connectivityManager);

                if (ConnectionPolicy.isMacCheckEnabled()) {
                    if (!ConnectionPolicy.isAllowedAddress(AppPrefs.getNetworkId())) {
                        mustLogout = true;
                    }
                } else if (!com.oblezo.log.config.ConfigHelper.isConnected(connectivityManager)) {
                    int connectionKind = ConfigHelper.getNetworkType(connectivityManager);
                    // The current network type is stored before the forced logout.
                    Prefs.setInt(PrefKey.CONNECTION_TYPE, connectionKind);
                    mustLogout = true;
                }
            }

            if (!mustLogout && ConnectionPolicy.getDefaultCountryAccess() != LoginState.ALLOWED) {
                mustLogout = true;
            }

            if (mustLogout) {
                handleLoginState(0);

                PhoneCommands.setLoggedIn(false);

                PhoneCommands.logout();
            }
        }

        if (!mustLogout) {
            PhoneCommands.handleLoginState(newState);
        }

        EventBus.postLoginStateChanged();
    }


    /**
     * Stack callback, also called directly by hangupAll and hangupSession after removing the
     * session. It stops the call's media and resets per-call state. With no session left it cleans
     * up ringer, Bluetooth, notification, speaker, saved ringer settings, audio route and mute;
     * otherwise it refocuses the remaining call. It then writes the call log entry when one was
     * armed and, unless another incoming call is ringing, plays a hangup or busy tone or finishes
     * the call UI directly.
     */
    @Override
    public void onTerminated(final CallSession session, final int reason,
            final SipMessage inSipMessage) {
        LogUtils.logDebug(tag, "CALLBACK: terminated "
                + session);
        LogUtils.logDebug(tag, "CALLBACK: terminated reason "
                + reason);
        LogUtils.logDebug(tag, "CALLBACK: terminated SipMessage "
                + inSipMessage);
        setSessionMute(session, false);
        MediaRTPSessions mrtpSessions = (MediaRTPSessions) session.getMediaSessions();
        if (mrtpSessions != null)
            mrtpSessions.closeAllSessions();
        callEnded = true;
        currentDialogId = null;
        dtmfSendMode = null;

        // lastCallMissed is cleared only without a pending-call flag and when the call lasted
        // longer than connected_screen_timeout plus the minimum missed-call gap, both in seconds:
        // with 5 and 10, a 20-second call clears it and a 12-second call does not.
        long timeToWaitForConnectedActivity =
                Long.valueOf(AppContext.get().getString(StringIds.connected_screen_timeout))
                        .longValue();
        LoginSettings.getInstance();
        long finishConnectedActivity = LoginSettings.getMinMissedCallDurationGap();
        long callDuration = (System.currentTimeMillis() - PhoneCommands.callStartTime)/1000;

        if(!PhoneCommands.pendingCallFlag && callDuration > timeToWaitForConnectedActivity + finishConnectedActivity){
            PhoneCommands.lastCallMissed = false;
        }
        PhoneCommands.callStartTime = -1;

        session.getUserData();
        Ringer.stopRingback();
        session.setMediaSessions(null);

        // hangupAll and hangupSession remove the session first, so it is not counted here.
        if (getDialogIds().isEmpty()) {
            LogUtils.logDebug(tag, "CALLBACK: terminated: no sessions");
            PhoneIntentActivity.callScreenClass = null;

            Ringer.stopMediaPlayer();
            CallSessionUtils.clearIncomingCall();
            // disable bluetooth
            BluetoothHelper.disable();

            // stop ringer;
            Ringer.stopRingtone(false);

            CallTracker.onAllCallsEnded();

            //clear notification
            NotificationUtils.getInstance();
            NotificationUtils.cancelCallNotification();

            Ringer.setSpeakerphone(false);

            try {
                AudioManager audioManager =
                        (AudioManager) AppContext.get().getSystemService(
                                Context.AUDIO_SERVICE);
                // Only backups that saveRingerState actually captured are written back.
                if (ringerModeBackup != -1) {
                    audioManager.setRingerMode(ringerModeBackup);
                }

                if (vibrateSettingBackup != -1) {
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                            vibrateSettingBackup);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // reset the out of call speaker and the audio route
            AcAudioManager.getInstance().setOutOfCallSpeakerState(false);
            AcAudioManager.getInstance().setCurrentAudioRoute(AudioRoute.HEADSET);

            muted = false;

            NotificationUtils.getInstance();
            NotificationUtils.showLoginStateNotification( PhoneCommands.loggedIn);

        } else {
            LogUtils.logDebug(tag,
                    "CALLBACK: terminated, sessions size: " + getDialogIds().size());
            CallTracker.onCallEnded(session);
            // With one call left, it is taken off hold if needed and made current through
            // setCurrentSession(null), which picks the first session.
            if (getDialogIds().size() == 1) {
                if (findSessionById((String) getDialogIds().get(0)).isOnHold()) {
                    PhoneCommands.holdDialog(false, (String) getDialogIds().get(0), null);
                }
                setCurrentSession(null);
            }
        }

        BasePicoActivity.wakeScreen();
        ScreenLock.acquire(AppContext.get());

        BasePicoActivity.releaseScreen();
        ScreenLock.release(AppContext.get());

        try {
            CallerInfo ci = getCallDetails(session);
            String callerName = ci.getOriginalNumber();
            if (callerName == null) {
                if (Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
                    callerName = ci.getDisplayName();
                }
            }
            if (callerName == null) {
                callerName = "";
            }

            String phone = ci.getDisplayName();

            // The flag is armed on 200 OK and when an incoming call starts ringing, and cleared
            // here, so each such call gets one log entry.
            if (PhApp.addCurrentCallToDB) {
                PhApp.addCurrentCallToDB = false;

                long from = getCallStartTime(session);
                long to = System.currentTimeMillis();

                // A call without a stored start time is logged with zero duration.
                if (from == -1) {
                    from = to;
                }

                // Log type from direction: outgoing gives 2, incoming 1, or 3 when pendingCallFlag
                // was set, which is then cleared, and failed 3; push mode forces 1, and any other
                // direction keeps 0.
                int direction = IdGenerator.getCallDirection(session);
                int type = 0;
                CallLauncher.lookupDisplayName(callerName);
                if (direction == CallDirection.OUTGOING) {
                    type = 2;
                } else if (direction == CallDirection.INCOMING) {
                    if (PhoneCommands.pendingCallFlag) {
                        type = 3;
                        PhoneCommands.pendingCallFlag = false;
                    } else {
                        type = 1;
                    }
                } else if (direction == CallDirection.FAILED) {
                    type = 3;
                }
                // Anonymous callers are stored under the literal name "Anonymous".
                callerName = CallLauncher.isAnonymous(callerName) ? "Anonymous" : callerName;
                if (Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
                    type = 1;
                }
                CallLogManager.getInstance().add(
                        new CallLogRecord(callerName, from, to, type, phone));
                SessionStore.getInstance().markHandled(PhoneCommands.getCallId(session));
            }
        } catch (Exception e) {
            LogUtils.logErrorException(tag, "addCurrentCallToDB error", e);
        }

        // While another incoming call is still ringing, the tones, UI finish, events and lock
        // release are skipped so its screen stays up.
        if (PhoneCommands.getIncomingDialogId() != null) {
            LogUtils.logError(tag, "there is an active incoming call don't close the screen");
        } else {
            ScreenLock.release(AppContext.get());

            CallEndReason cer = null;
            int code = 0;
            // Only a CallEndReason message supplies a status code; any other message, or none,
            // gives 0.
            if (inSipMessage instanceof CallEndReason) {
                try {
                    cer = (CallEndReason) inSipMessage;
                    code = cer.getStatusCode();
                } catch (Exception ex) {
                    code = 0;
                }
            }

            // Reason 4 plays the hangup tone when enabled, and a 486 Busy Here response plays the
            // busy tone; in both cases the tone listener receives the response and reason.
            // Everything else finishes the UI at once.
            if (reason == 4) {
                if (FeatureFlags.isResourceTrue(StringIds.hangup_tone_enabled)) {
                    HangupToneListener helper = new HangupToneListener(this, cer,
                            reason);

                    Ringer.playMediaFile("hangup_tone.wav", false, AcAudioManager
                            .getInstance()
                            .getOutOfCallSpeakerState(), helper);
                } else {
                    finishCallUi(cer, reason);
                }
            } else if (code == 486) {
                BusyToneListener helper = new BusyToneListener(this, cer, reason);
                Ringer.playMediaFile("busy_tone.wav", false, AcAudioManager
                        .getInstance()
                        .getOutOfCallSpeakerState(), helper);
            } else {
                finishCallUi(cer, reason);
            }


            EventBus.postCallsChanged();

            // Reason 1 marks the call as missed.
            if (reason == 1) {
                PhoneCommands.lastCallMissed = true;
            }

            clearCallInfoMutes();

            ScreenLock.releaseAll();
        }
    }


    /**
     * Stack callback for responses to our INVITE. On 200 OK the call becomes CONNECTED: video is
     * enabled only when the answer matches a configured video codec, start times are recorded, a
     * call log entry is armed, the connected screen opens, and the session becomes current and
     * unmuted. For 180 to 189 the ringback speaker follows the out-of-call speaker state; a 180
     * without SDP and with no media yet starts local ringback, while 183 stops ringback and posts
     * early media. Other codes are only logged.
     */
    @Override
    public void onCallProgress(final CallSession session, final int statusCode,
            final CallEndReason response) {

        LogUtils.logDebug(tag, "CALLBACK: call progress "
                + session + " statusCode=" + statusCode);

        Ringer.muteRinger();

        if (statusCode == 200) {
            if (PhoneCommands.matchesCodecs(response))
                VideoBaseActivity.videoOption = VideoOption.OPTION_ENABLED_USER_ENABLED;
            else
                VideoBaseActivity.videoOption = VideoOption.OPTION_DISABLED;


            CallInfo callInfo = getCallInfo(session);
            callInfo.setState(CallState.CONNECTED);

            session.setProperty("session_property_call_start_time", Long.valueOf(System.currentTimeMillis()));
            CallTracker.onCallStarted(session);

            NotificationUtils.getInstance();
            NotificationUtils.showLoginStateNotification( loggedIn);
            session.getUserData();

            Ringer.stopRingback();
            LogUtils.logDebug("PhoneCommands", "OUTGOING SESSION IS OPEN");

            PhApp.addCurrentCallToDB = true;
            FeatureFlags.outgoingCallPending = false;

            Intent call = new Intent(AppContext.get(), ConnectedActivity.class);
            call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callEnded = false;
            AppContext.get().startActivity(call);

            callStartTime = System.currentTimeMillis();
            String dialogId = PhoneCommands.getDialogId(session);
            setCurrentSession(session);
            PhoneCommands.setSessionMute(session, false);
            EventBus.postCallConnected(dialogId);
        } else if (statusCode >= 180 && statusCode < 190) {
            if(Ringer.isRingbackActive()){
                Ringer.setSpeakerphone(AcAudioManager.getInstance().getOutOfCallSpeakerState());
            }

            String dialogId = (String) session.getUserData();
            if (statusCode == 180) {
                boolean hasSdp = false;
                try {
                    // A failure reading the body counts as no SDP.
                    hasSdp = IdGenerator.hasSdpBody(response);
                } catch (TransportException te) {
                }

                if (!hasSdp) {
                    LogUtils.logDebug("PhoneCommands", "180 without sdp body");
                    MediaRTPSessions mrtpSessions = (MediaRTPSessions) session.getMediaSessions();
                    if (mrtpSessions == null) {
                        LogUtils.logDebug("PhoneCommands", "180 without sdp body and without previous media");

                        Ringer.startRingback(dialogId, AcAudioManager.getInstance()
                                .getOutOfCallSpeakerState());
                    }
                }
            }
            if (statusCode == 183) {
                // stop playing the ringback on 183
                Ringer.stopRingback();

                EventBus.postEarlyMedia();
            }
        } else {
            LogUtils.logDebug(tag, "callProgress statuscode = " + statusCode);
        }
        LogUtils.logDebug(tag, "callProgress end");
    }


    /**
     * Stack callback for a new incoming INVITE. It is rejected with 486 while an outgoing call is
     * being set up or when the session count, which already includes this session, exceeds the
     * limit. A replacing call, with unaccountedCall present and not ringing, hangs up the old one
     * and is answered at once. Otherwise a CallInfo is attached, and the call is rejected and
     * logged as type 3 during a GSM call or when blocked, or else rings and opens the incoming
     * call screen.
     */
    @Override
    public void onIncomingSession(final CallSession session, CallSession unaccountedCall) {
        LogUtils.logDebug(tag, "CALLBACK: incomingSession "
                + session);

        if( hasEarlyMedia()) {
            LogUtils.logWarn( tag,  "can't recive calls during the act of calling another");
            try {
                session.reject(486);
            } catch (TransportException e1) {
                LogUtils.logErrorException( tag, "reject error", e1);
            }
            return;
        } else {
            int sessionLimit = FeatureFlags.getConfigInt();
            // The new session is already in the stack list: with a limit of 2 and two existing
            // calls the count is 3, minus one is 2, so the call is rejected.
            int sessionCountMinusOne = getDialogIds().size() - 1;
            if( sessionCountMinusOne >= sessionLimit) {
                LogUtils.logWarn( tag,  "reached the limit of sessions");
                try {
                    session.reject(486);
                } catch (TransportException e) {
                    LogUtils.logErrorException( tag, "reject error", e);
                }
                return;
            }
        }

        LogUtils.logDebug("PhoneCommands", "Sessions size = " + getDialogIds().size());
        // Fewer than two ids means this is the only call, so the ring state is saved before
        // ringing changes it.
        if (getDialogIds().size() < 2) {
            PhoneCommands.storeDeviceRingState();
            PhoneCommands.saveRingerState();
        }

        FromHeader fromInfo;
        CallerInfo ci;
        String fromUser;

        try {
            fromInfo = session.getRequest().getFrom();
            ci = buildCallerInfo(session, fromInfo);

        } catch (TransportException err) {
            LogUtils.logErrorException(tag, "reject error", err);
            return;
        }

        fromUser =
                fromInfo.getAddress().getUri().toString().toLowerCase()
                        .replaceFirst("", "");

        LogUtils.logDebug(tag, "incoming session user="
                + fromUser);
        if( unaccountedCall != null && !PhoneCommands.isRingingSession(unaccountedCall)) {
            PhoneCommands.hangupSession(unaccountedCall);
            // The replacing call's CallInfo uses the From URI as both remote user and display
            // name, and the URI is also stored as the session's user data.
            CallInfo callInfo = new CallInfo(session.getDialog().getDialogId().getValue());
            callInfo.setRemoteUser(fromUser);
            callInfo.setDisplayName(fromUser);
            callInfo.setState(CallState.INCOMING);

            session.setProperty("SESSION_KEY", callInfo);
            session.setUserData(fromUser);

            PhoneCommands.acceptCall(getDialogId(session));
            return;
        }

        // try to get push contact details
        String displayName = CallLauncher.lookupDisplayName(ci.getNumber());
        // The dialog must already have an id here; the display name comes from a contact lookup on
        // the caller number.
        CallInfo callInfo = new CallInfo(session.getDialog().getDialogId().getValue());
        callInfo.setRemoteUser(fromUser);
        callInfo.setDisplayName(displayName);
        callInfo.setState(CallState.INCOMING);
        session.setProperty("SESSION_KEY", callInfo);

        if (inGsmCall) {
            LogUtils.logWarn(tag, "incoming call during GSM call");
            try {
                session.reject(486);
                long currentTimeMillis = System.currentTimeMillis();

                // log the call as missed
                CallLogManager callLogManager = CallLogManager.getInstance();
                int callType = 3;
                callLogManager.add( new CallLogRecord(
                        ci.getNumber(),
                        currentTimeMillis,
                        currentTimeMillis,
                        callType,
                        ci.getDisplayName()));

                SessionStore.getInstance().markHandled( PhoneCommands.getCallId(session));
            } catch (TransportException err) {
                LogUtils.logErrorException(tag, "cannot get From", err);
            }
        } else if (IdGenerator.isBlocked(session)) {

            try {
                long currentTimeMillis = System.currentTimeMillis();
                session.reject(486);
                CallLogManager
                        .getInstance()
                        .add(
                                new CallLogRecord(ci.getNumber(),
                                        currentTimeMillis,
                                        currentTimeMillis,
                                        3,
                                        ci.getDisplayName()));
                SessionStore.getInstance().markHandled( PhoneCommands.getCallId(session));
            } catch (Throwable e) {
                LogUtils.logErrorException(tag, "reject error", e);
            }

        } else {

            Ringer.muteRinger();
            if (session == null) {
                LogUtils.logError(tag, "no incoming call for ringing");
            } else {
                try {
                    // An error sending the ringing response is only logged, and the incoming call
                    // screen still opens.
                    session.sendRinging();
                } catch (Throwable err) {
                    LogUtils.logErrorException(tag, "ringing", err);
                }
            }

            LogUtils.logDebug(tag, "not in call unloack phone");
            BasePicoActivity.wakeScreen();

            ScreenLock.acquire(AppContext.get());

            LogUtils.logDebug(tag, "start session incoming call");
            try {
                PhApp.addCurrentCallToDB = true;
                LogUtils.logWarn(tag, "incoming call from :" + ci);
                callEnded = false;
                // Any earlier incoming call screen is finished before the new one starts;
                // video_in_sdp is added only when the video preference is TRUE, and a failure
                // computing it is ignored.
                IncomingCallActivity.finishPrevious();

                Intent intent = new Intent(AppContext.get(), IncomingCallActivity.class);
                intent.putExtra("callee", ci.getDisplayName());
                intent.putExtra("callee_number", ci.getNumber());
                try {
                    if (Prefs.getTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN) ==
                            TriState.TRUE) {
                        intent.putExtra("video_in_sdp", matchesCodecs(session.getRequest()));
                    }
                } catch (Exception e) {
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                CallSessionUtils.clearIncomingCall();
                CallSessionUtils.prepareIncomingCall();
                AppContext.get().startActivity(intent);
            } catch (Exception e) {
                LogUtils.logErrorException(tag, "cannot start intent", e);
            }
        }
    }


    /**
     * Posts the dialog state only for OPEN to MODIFYING and for MODIFYING back to OPEN; every
     * other transition is only logged.
     */
    @Override
    public void onSessionStateChanged(CallSession session, DialogState oldState, DialogState newState) {
        LogUtils.logDebug(PhoneCommands.tag, (new StringBuilder()).append( "session:")
                .append( session)
                .append( ", isInOpenState: ")
                .append( newState == DialogState.OPEN).toString());

        if (oldState ==  DialogState.OPEN
                && newState == DialogState.MODIFYING) {

            EventBus.postDialogState(newState);

        } else if (oldState ==  DialogState.MODIFYING
                && newState == DialogState.OPEN) {

            EventBus.postDialogState(newState);

        }
    }


    /**
     * Stack callback when negotiated media change. If audio and DTMF descriptions are unchanged
     * the audio sessions are kept; otherwise they are closed and rebuilt, or the call is marked on
     * hold when no audio is left. Video gets a fresh RTP session when its description changed and
     * is not empty. startMedia runs when anything changed, and waiters on rtpLock are notified at
     * the end.
     */
    @Override
    public void onRtpChanged(final CallSession session, boolean isModifying) {
        LogUtils.logDebug(tag, "CALLBACK: changedRTP "
                + session);

        List newAudioDesc = session.getAudioMedia(true);
        List oldAudioDesc = session.getAudioMedia(false);

        List newDtmfDesc = session.getDtmfMedia(true);
        List oldDtmfDesc = session.getDtmfMedia(false);

        List newVideoDesc = session.getVideoMedia(true);
        List oldVideoDesc = session.getVideoMedia(false);

        if (newVideoDesc == null) {
            LogUtils.logDebug(tag, "No video codecs");
        } else {
            LogUtils.logDebug(tag, "" + (newVideoDesc.size()) + " video codecs found");
        }

        if (newAudioDesc.equals(oldAudioDesc)
                && newDtmfDesc.equals(oldDtmfDesc)) {
            LogUtils.logDebug(tag, "audio and dtmf are not changed");
        } else {
            LogUtils.logDebug(tag, "rtp parameters changed");
            MediaRTPSessions mrtpSessions = (MediaRTPSessions) session.getMediaSessions();

            LoginSettings.getInstance();
            // With call handover, a change that differs only in host and port is treated as
            // already handled, and the method returns before closing any media.
            if (LoginSettings.isCallHandoverEnabled()) {

                //make sure this is change of local host
                int isOnlyLocalHostChanged = 0;
                if (newAudioDesc.size() > 0 && oldAudioDesc.size() > 0) {
                    MediaDescription curMd = (MediaDescription) newAudioDesc.get(0);
                    MediaDescription oldMd = (MediaDescription) oldAudioDesc.get(0);

                    if (curMd != null && oldMd != null) {
                        String keepHost = curMd.getHost();
                        int keepPort = curMd.getPort();
                        String newAddress = keepHost + ":" + keepPort;
                        LogUtils.logDebug(tag, "nowAddress = " + newAddress);

                        // The new description borrows the old host and port for the equality test
                        // and gets its own back right after, so host A port 4000 against host B
                        // port 5000 with the same codecs counts as only the address changing.
                        curMd.setPort(oldMd.getPort());
                        curMd.setHost(oldMd.getHost());

                        boolean sameMedia = curMd.equals(oldMd);

                        curMd.setPort(keepPort);
                        curMd.setHost(keepHost);

                        isOnlyLocalHostChanged = sameMedia ? 1 : 0;
                    }
                }

                if (isOnlyLocalHostChanged != 0) {
                    LogUtils
                            .logDebug(tag,
                                    "Only local host changed and audio engine is already updated, exit changedRTP");
                    return;
                }
            }

            if (mrtpSessions != null) {
                mrtpSessions.closeAllSessions();
            }

            getDialogId(session);

            // No audio description: the call is marked on hold and waiters are notified before
            // returning, so no media restart happens.
            if (newAudioDesc.size() == 0) {
                getDialogIds().size();
                LogUtils.logDebug(tag, "audio is closed (on hold)");
                if (!session.isOnHold()) {
                    session.setOnHold(true);
                }
                synchronized (rtpLock) {
                    rtpLock.notify();
                }
                return;
            } else {
                try {
                    if (session.isOnHold()) {
                        // un hold
                        session.setOnHold(false);
                    }
                } catch (Throwable err) {
                    LogUtils.logErrorException(tag, "hold->hormal error", err);
                }

            }

            // A call without media gets a new container holding one audio RTP session; an existing
            // container is reinitialized instead.
            if (mrtpSessions == null) {
                mrtpSessions = new MediaRTPSessions();
                RTPSession audioRTPSession = new AudioRTPSession();
                mrtpSessions.addRTPSession(audioRTPSession);
            } else {
                LogUtils.logDebug(tag, "reinit rtp sessions");
                mrtpSessions.reinitSessions();
            }

            session.setMediaSessions(mrtpSessions);
        }

        if (!newVideoDesc.equals(oldVideoDesc)) {
            // Any previous video session is removed before the new one is added, so the call keeps
            // at most one video session.
            if (newVideoDesc != null && newVideoDesc.size() > 0) {
                LogUtils.logDebug(tag, "Adding video rtp session");
                MediaRTPSessions mrtpSessions = (MediaRTPSessions) session.getMediaSessions();
                for (Iterator iter = mrtpSessions.getRTPSessionsList().iterator(); iter.hasNext(); ) {
                    RTPSession rtpSession = (RTPSession) iter.next();
                    if (rtpSession instanceof VideoRTPSession) {
                        LogUtils.logDebug(tag, "remove prev video session");
                        mrtpSessions.removeRTPSession(rtpSession);
                    }
                }
                mrtpSessions.addRTPSession(new VideoRTPSession());
                session.setMediaSessions(mrtpSessions);
            } else {
                LogUtils.logDebug(tag, "Not adding video rtp session");
            }
        }

        // isModifying is passed on to startMedia, which switches audio into in-call mode only when
        // it is true.
        if (!newAudioDesc.equals(oldAudioDesc) || !newDtmfDesc.equals(oldDtmfDesc)
                || !newVideoDesc.equals(oldVideoDesc)) {
            LogUtils.logDebug( tag, "at lest on of the session changed init the new session");
            startMedia(session, isModifying);
        }

        synchronized (rtpLock) {
            rtpLock.notify();
        }
    }


    @Override
    public void onIncomingPrack(CallSession session) {
        LogUtils.logDebug(tag, "CALLBACK: incomingPRACK "
                + session);
    }

    /**
     * When the re-INVITE offers a configured video codec, the session is marked re-invited, video
     * is enabled if the user's preference is TRUE, and a reinvite event is posted; otherwise
     * nothing happens.
     */
    @Override
    public void onIncomingReinvite(CallSession session, boolean tentative) {
        LogUtils.logDebug(tag, "CALLBACK: incomingReinvite "
                + session + " isReinvite: "+tentative);
        if (PhoneCommands.matchesCodecs(session.getLastInvite(tentative))) {
            session.reinvited = true;
            // the answer takes the offered video when the user has video on
            if (Prefs.getTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN) == TriState.TRUE) {
                session.setVideoEnabled(true);
            }
            EventBus.postReinvite(false);
        }
    }

    /**
     * Returns 0 for every redirect.
     */
    @Override
    public int onRedirectConfirmation(CallSession session) {
        LogUtils.logDebug(tag, "CALLBACK: redirectConfirmation "
                + session);
        return 0;
    }

    /**
     * Empties the session's used audio, DTMF and video codec lists, skipping any list that is
     * null.
     */
    @Override
    public void onClearCodecs(CallSession session) {
        LogUtils.logDebug("MVSession", "clear prev using codecs");
        if (session.usedAudioCodecs != null)
            session.usedAudioCodecs.clear();
        if (session.usedDtmfCodecs != null)
            session.usedDtmfCodecs.clear();
        if (session.usedVideoCodecs != null)
            session.usedVideoCodecs.clear();
    }

}
