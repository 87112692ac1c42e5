/*
 * Turns push payload strings into CmpnsMessage objects and routes them by message type to
 * notifications, missed-call sync, settings flags or an incoming push call. parseMessage yields
 * null for a null or malformed body, and dispatchMessage accepts that null and returns false, so
 * the two can be chained directly. For incoming calls, startPushCall records the call's attributes
 * in Prefs and then either signals the open app or launches the main GUI class. It holds the infra
 * service and a wake lock only during that hand-off. All state goes through static calls to Prefs
 * and AppContext; the class keeps none of its own.
 */
package com.oblezo.android.pico.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixlator.android.cmpnsclient.service.CmpnsMessage;
import com.oblezo.android.notifications.CommercialMessageNotifier;
import com.oblezo.android.notifications.CommercialMessageType;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.intentservice.WakefulIntentService;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.SplashActivity;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

import java.util.Date;

import org.json.JSONException;

/**
 * this class handle the incoming cmpns message.
 *
 */
public final class CmpnsMessageHandler {

    /**
     * Returns null both when the body is null and when CmpnsMessage rejects it with a
     * JSONException, so a null result does not tell the two cases apart; only the JSON failure is
     * logged with its stack trace.
     */
    public static CmpnsMessage parseMessage(String message) {
        CmpnsMessage cmpnsMessage = null;

        if (message == null) {
            LogUtils.logDebug("CmpnsMessageHandler", "no message body to use");
        } else {
            LogUtils.logDebug("CmpnsMessageHandler", "startApplication " + message);
            try {
                cmpnsMessage = new CmpnsMessage(message);
                LogUtils.logInfo("CmpnsMessageHandler", "Got a message of type " + cmpnsMessage.getNotificationType());
                LogUtils.logInfo("CmpnsMessageHandler", cmpnsMessage.toString());
            } catch (JSONException e) {
                LogUtils.logErrorException("CmpnsMessageHandler", "Oops", e);
            }
        }

        return cmpnsMessage;
    }

    /**
     * Goes on only if the open dialog count has not reached the maxSessions limit and no push call
     * is already flagged. Both checks return before the wake lock is taken, so no release is owed
     * on those paths.
     */
    public static void startPushCall(final Intent startIntent, final CmpnsMessage cmpnsMessage) {
        String maxValue = AppContext.getContext().getString(
                com.oblezo.android.pico.StringIds.maxSessions);
        // maxSessions is a string resource parsed with Integer.valueOf, so a non-numeric value
        // throws NumberFormatException out of this method. The test is equality: with a limit of
        // 2, the call is dropped at exactly 2 open dialogs.
        if(PhoneCommands.getDialogIds().size() == Integer.valueOf(maxValue)){
            // reached the max number of dialogs
            LogUtils.logDebug("CmpnsMessageHandler", "reached to the limit of sessions");
            return;
        }

        String callId = cmpnsMessage.getAttribute("callId");
        String callerId = cmpnsMessage.getAttribute("callerId");
        String from = cmpnsMessage.getAttribute("localTag");
        String to = cmpnsMessage.getAttribute("remoteTag");
        String host = cmpnsMessage.getAttribute("MvpnsSipHost");
        String port = cmpnsMessage.getAttribute("MvpnsSipPort");
        String transportType = cmpnsMessage.getAttribute("SswTransportType");

        LogUtils.logDebug("CmpnsMessageHandler", "callId " + callId);
        LogUtils.logDebug("CmpnsMessageHandler", "callerId " + callerId + "999");
        LogUtils.logDebug("CmpnsMessageHandler", "from " + from);
        LogUtils.logDebug("CmpnsMessageHandler", "to " + to);
        LogUtils.logDebug("CmpnsMessageHandler", "MvpnsSipHost " + host);
        LogUtils.logDebug("CmpnsMessageHandler", "MvpnsSipPort " + port);
        LogUtils.logDebug("CmpnsMessageHandler", "transportType " + transportType);
        // This check comes after the logging, so the attributes of a call rejected as a duplicate
        // still appear in the log.
        if (Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
            LogUtils.logDebug("CmpnsMessageHandler", "Already in push call");
            return;
        }

        // The infra service and the wake lock are held only across the hand-off below and are
        // released at the end of this method.
        BasePicoActivity.startInfraService();
        WakefulIntentService.acquireWakeLock(AppContext.getContext());

        final Date now = new Date();

        // PUSH_TIMESTAMP is the current time plus 5000 ms; for example, a clock reading of 1000 ms
        // stores 6000.
        long cmblockTime = now.getTime() + 5000;

        // Every call attribute is written before PUSH_MODE_ACTIVE is set, so the attributes are
        // already in place once the active flag is true.
        Prefs.setString(PrefKey.PUSH_MODE_CALL_ID, callId);
        Prefs.setString(PrefKey.PUSH_MODE_CALLER_ID, callerId);
        Prefs.setString(PrefKey.PUSH_MODE_FROM, from);
        Prefs.setString(PrefKey.PUSH_MODE_TO, to);
        Prefs.setString(PrefKey.PUSH_MODE_SIP_HOST, host);
        Prefs.setString(PrefKey.PUSH_MODE_SIP_PORT, port);
        Prefs.setString(PrefKey.PUSH_MODE_TRNASPORT_TYPE, transportType);
        Prefs.setLong(PrefKey.PUSH_TIMESTAMP, cmblockTime);

        Prefs.setBoolean(PrefKey.PUSH_MODE_ACTIVE, true);
        // With the app already open, the call is signalled in process and no activity is launched.
        // Otherwise the caller's intent is retargeted at the main GUI class and started as a new
        // task, which Android requires when an activity is started from a non-activity context.
        if (Prefs.getBoolean(PrefKey.APP_OPEN)) {
            Prefs.setBoolean(PrefKey.PUSH_CALL_IN_FOREGROUND, true);
            LoginManager.onPushCallReceived();
            BasePicoStart.checkIncomingCall();
        } else {
            startIntent.setClass(AppContext.getContext(), FeatureFlags.getMainGuiClass());
            // SINGLE_TOP reuses the main screen if it is already on top instead of stacking a
            // second copy.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(startIntent);
        }
        BasePicoActivity.stopInfraService();
        WakefulIntentService.releaseWakeLock(AppContext.getContext());
    }

    /**
     * Returns true for every recognised message type, even when its branch reads nothing or
     * declines to act. Returns false for a null message or one that maps to OTHER. isMainActivity
     * gates INCOMING_CALL and XMPP_NEW_MESSAGE, and intent is passed on only to startPushCall.
     */
    public static boolean dispatchMessage(CmpnsMessage msg, final boolean isMainActivity, final Intent intent) {
        boolean showInAppNotification = false;
        if (msg != null) {
            // fromCode falls back to OTHER, so the switch never receives null.
            CmpnsMessageType messageType = CmpnsMessageType.fromCode(msg.getAttribute("messageType"));
            LogUtils.logDebug("CmpnsMessageHandler", "cmpnsMessageType: " + messageType);

            switch (messageType) {
                case XMPP_NEW_JOINER:
                    String body = msg.getAttribute("body");
                    FeatureFlags.playMessageSound();
                    NotificationUtils.getInstance();
                    Context context = AppContext.getContext();
                    // The notification is posted only when the newJoinerNotificationEnabled string
                    // resource equals "1"; the sound above has already played either way.
                    if (context.getString(StringIds.newJoinerNotificationEnabled).equals("1")) {
                        int icon = DrawableIds.notificationIcon;
                        Notification notification = new Notification(icon, null, 0L);
                        Intent notificationIntent = new Intent(context, SplashActivity.class);
                        notificationIntent.putExtra("NOTIFICATION_MESSAGE", "newJointer");
                        // The request code and the notification id are both 177. A repeat join
                        // therefore replaces the earlier notification, and FLAG_CANCEL_CURRENT
                        // cancels the earlier PendingIntent before the new one is created.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 177,
                                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        notification.contentIntent = pendingIntent;
                        notification.setLatestEventInfo(context,
                                AppContext.getContext().getString(StringIds.newJoinerNotificationTitle), body, pendingIntent);
                        notification.icon = icon;
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(177, notification);
                    }
                    break;

                case BALANCE_UPDATE:
                    String amount = msg.getAttribute("amount");
                    String currency = msg.getAttribute("currency");
                    String balanceExpiration = msg.getAttribute("expirationDate");
                    String eventType = msg.getAttribute("eventType");
                    String eventIdentitfier = msg.getAttribute("eventIdentitfier");
                    String eventcost = msg.getAttribute("eventCost");


                    break;

                case NEW_SOCIAL_JOINER:
                    String socialId = msg.getAttribute("socialId");
                    String socialType = msg.getAttribute("socialType");
                    String socialName = msg.getAttribute("socialName");
                    String socialPhoneNumber = msg.getAttribute("primaryPhoneNumber");


                    break;

                // Delegates to C2dmUtils.syncMissedCalls and reads no attribute of the message.
                case MISSED_CALL:
                    C2dmUtils.syncMissedCalls();
                    break;
                case INCOMING_CALL:
                    // From the main activity, the call goes on only when featureIncomingPushCall
                    // is true; from anywhere else it always goes on. A skipped call still counts
                    // as handled.
                    if (isMainActivity && !FeatureFlags.isResourceTrue(com.oblezo.android.pico.StringIds.featureIncomingPushCall))
                        break;

                    startPushCall(intent, msg);
                    break;

                case EXPIRREATION_WARNING:
                    String remainingDays = msg.getAttribute("remainingDays");
                    String expEventDate = msg.getAttribute("eventDate");


                    break;

                // Sets the PEERLESS_NLP flag before showing the settings notification.
                case LNP :
                    Prefs.setBoolean(PrefKey.PEERLESS_NLP, true);
                    NotificationUtils.getInstance().showSettingsNotification();
                    break;

                case SOCIAL_CONNECTION_APPROVAL:
                    String messageBody = msg.getAttribute("body");


                    break;

                case XMPP_NEW_MESSAGE:
                    // One-to-one chat notifications are shown only outside the main activity, and
                    // only when both the mode-change preference and the chat-notification feature
                    // are on.
                    if (!isMainActivity && Prefs.getBoolean(PrefKey.ENABLE_APPLICATION_ON_MODE_CHANGE) && FeatureFlags.isResourceTrue(StringIds.featureChatNotifications)) {
                        String jid = msg.getAttribute("jid");
                        String message = msg.getAttribute("body");

                        FeatureFlags.playMessageSound();
                        NotificationUtils notificationUtils = NotificationUtils.getInstance();
                        notificationUtils.showChatNotification(jid, message);

                    }
                    break;

                case XMPP_NEW_MESSAGE_MULTICHAT:
                    // Unlike one-to-one chat, room messages notify even from the main activity,
                    // and the room id takes the place of the jid.
                    if(Prefs.getBoolean(PrefKey.ENABLE_APPLICATION_ON_MODE_CHANGE) && FeatureFlags.isResourceTrue(StringIds.featureChatNotifications)) {
                        String roomId = msg.getAttribute("roomId");
                        String message = msg.getAttribute("body");

                        FeatureFlags.playMessageSound();
                        NotificationUtils notificationUtils = NotificationUtils.getInstance();
                        notificationUtils.showChatNotification(roomId, message);
                    }
                    break;

                // The commercial notifier gets type OTHER and two null arguments; the header, body
                // and url from the payload fill the rest.
                case CUSTOME_MESSAGE:
                    String title = msg.getAttribute("header");
                    String customeBody = msg.getAttribute("body");
                    String imageUrl = msg.getAttribute("url");

                    CommercialMessageNotifier.showCommercialMessage(CommercialMessageType.OTHER, null, null, customeBody, title, imageUrl);
                    break;

                // Takes no action here but still returns true.
                case KEEP_ALIVE_RELOAD_CONFIGURATION_MESSAGE:
                    break;

                // Reached for OTHER, and returns false because showInAppNotification has not been
                // set yet.
                default:
                    return showInAppNotification;
            }
            // every known message type counts as handled
            showInAppNotification = true;
        }

        return showInAppNotification;
    }
}
