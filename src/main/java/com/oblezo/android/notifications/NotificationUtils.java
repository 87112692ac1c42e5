/*
 * Posts and cancels the app's status-bar notifications: login state, calls, missed calls, chat,
 * push state, updates and settings. Each kind uses a fixed notification id, and posting again
 * under that id replaces what is shown, so at most one notification of a kind is visible. Most
 * methods build a Notification through its deprecated constructor and fill title, text and tap
 * target through setLatestEventInfo; only showCallNotificationWithViews uses the singleton's
 * cached Notification.Builder. The NotificationManager is fetched once and shared through a static
 * field, and the context always comes from AppContext.
 */
package com.oblezo.android.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixlator.android.cmpnsclient.service.ConnectionResult;
import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.ActionCallback;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.ConnectedActivity;
import com.oblezo.android.pico.DialPadActivity;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.LaunchRecentsActivity;
import com.oblezo.android.pico.LaunchTabActivity;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.RecentCallsActivity;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.SettingsActivity;
import com.oblezo.android.pico.SplashActivity;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contacts.CallLogManager;
import com.oblezo.android.pico.genericlogin.GenericLoginHelper;
import com.oblezo.android.pico.genericlogin.LoginType;
import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.LoginStatus;
import com.oblezo.android.pico.login.SessionState;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.StringPrefKey;
import com.oblezo.android.pico.receivers.PhoneDataStateListener;
import com.oblezo.log.LogUtils;
import com.oblezo.log.config.ConfigHelper;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public final class NotificationUtils {
	/**
	 * Created on the first getInstance call; only the builder state below is per-instance,
	 * everything else is static.
	 */
	private static NotificationUtils instance;
	/**
	 * Kept between calls so repeated call-status updates rebuild the same ongoing notification
	 * rather than starting from a fresh builder.
	 */
	private Notification.Builder compatBuilder;
	/**
	 * When set, called after showSettingsNotification posts its notification.
	 */
	public static ActionCallback badgeListener;
	/**
	 * Filled lazily by getNotificationManager; the methods that call getSystemService directly
	 * bypass it but reach the same service.
	 */
	private static NotificationManager notificationManager;
	private boolean firstBuild = true;

	private NotificationUtils() {
	}

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized NotificationUtils getInstance() {
		if (instance == null) {
			instance = new NotificationUtils();
		}
		return instance;
	}

	/**
	 * Shows the in-call notification (id 172) with a custom layout: call icon, a title, the status
	 * words, and the remote uid or an empty string when it is null. The uid is put as the
	 * RemoteUID extra for cls only when non-null. From API 14 the cached builder is used; below
	 * that a bare Notification is filled by hand.
	 */
	public final void showCallNotificationWithViews(Class cls, String paytoviews, String words) {
		Context ctx = AppContext.getContext();
		RemoteViews mRemoteViews = new RemoteViews(ctx.getPackageName(), LayoutIds2.callNotification);
		Intent it = new Intent(ctx, cls);
		if (paytoviews != null) {
			it.putExtra("RemoteUID", paytoviews);
		}
		String variable = paytoviews == null ? "" : paytoviews;
		int m_icon = DrawableIds.callIcon;
		mRemoteViews.setImageViewResource(ViewIds.callIcon, m_icon);
		mRemoteViews.setTextViewText(ViewIds.callStatusText, words);
		mRemoteViews.setTextViewText(ViewIds.remoteUidText, variable);
		mRemoteViews.setTextViewText(ViewIds.callTitleText, ctx.getString(StringIds.callNotificationTitle));
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			if (compatBuilder == null) {
				compatBuilder = new Notification.Builder(ctx);
			}
			// the ongoing flags are only set up on the first build; the content intent is always the current one
			if (firstBuild) {
				compatBuilder.setOngoing(true);
				compatBuilder.setOnlyAlertOnce(true);
				firstBuild = false;
			}
			// SINGLE_TOP with REORDER_TO_FRONT brings a running instance of cls to the front
			// instead of stacking another copy.
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// FLAG_CANCEL_CURRENT replaces the old pending intent so a new RemoteUID extra is not
			// lost; request code 172 matches the notification id.
			PendingIntent mContentIntent = PendingIntent.getActivity(ctx, 172, it,
					PendingIntent.FLAG_CANCEL_CURRENT);
			compatBuilder.setContentIntent(mContentIntent);
			compatBuilder.setSmallIcon(m_icon);
			compatBuilder.setContent(mRemoteViews);
			// Id 172 is shared with showCallNotificationWithUid, so either method replaces the
			// other's notification.
			getNotificationManager().notify(172, compatBuilder.build());
		} else {
			Notification mNotification = new Notification();
			mNotification.icon = m_icon;
			mNotification.contentView = mRemoteViews;
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mNotification.contentIntent = PendingIntent.getActivity(ctx, 172, it, PendingIntent.FLAG_CANCEL_CURRENT);
			// Ongoing, so the user cannot swipe it away; it stays until cancelCallNotification
			// runs with no active session.
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			getNotificationManager().notify(172, mNotification);
		}
	}

	/**
	 * When the badge feature flag is on, finds this package's launcher activity and broadcasts
	 * BADGE_COUNT_UPDATE carrying the count, the package and that activity's class name. If no
	 * launcher activity of the package is found, nothing is sent.
	 */
	public static void updateBadgeCount(int i) {
		Context ctx = AppContext.getContext();
		if (FeatureFlags.isResourceTrue(StringIds.badgeCountFeature)) {
			PackageManager packageManager = ctx.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
			String className = null;
			Iterator it = queryIntentActivities.iterator();
			while (true) {
				if (!it.hasNext()) {
					break;
				}
				ResolveInfo resolveInfo = (ResolveInfo) it.next();
				// The first launcher activity whose package matches, ignoring case, is taken;
				// later matches are ignored.
				if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(ctx.getPackageName())) {
					className = resolveInfo.activityInfo.name;
					break;
				}
			}
			if (className != null) {
				Intent intent2 = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
				intent2.putExtra("badge_count", i);
				intent2.putExtra("badge_count_package_name", ctx.getPackageName());
				intent2.putExtra("badge_count_class_name", className);
				ctx.sendBroadcast(intent2);
			}
		}
	}

	/**
	 * Shown only when the pushStateNotificationEnabled string resource is exactly "1". The text is
	 * result.toString(), so result must be non-null; SUCCESS gets the normal icon and any other
	 * result the error icon. It is ongoing under id 175 and opens the splash screen.
	 */
	public static void showPushStateNotification(ConnectionResult result) {
		Context ctx = AppContext.getContext();
		if (ctx.getString(StringIds.pushStateNotificationEnabled).equals("1")) {
			Intent it = new Intent(ctx, SplashActivity.class);
			PendingIntent intent = PendingIntent.getActivity(ctx, 175, it, PendingIntent.FLAG_CANCEL_CURRENT);
			int drawables = result == ConnectionResult.SUCCESS ? DrawableIds.notificationIcon
					: DrawableIds.notificationErrorIcon;
			Notification ntf = new Notification(drawables, null, 0);
			setLatestEventInfo(ntf, ctx, "Push state", result.toString(), intent);
			ntf.flags = Notification.FLAG_ONGOING_EVENT;
			getNotificationManager().notify(175, ntf);
		}
	}

	/**
	 * A null uid gives an empty body and no RemoteUID extra.
	 */
	public static void showCallNotification(Class cls) {
		showCallNotificationWithUid(cls, null);
	}

	/**
	 * Plain-layout variant of the in-call notification under id 172, titled with
	 * callNotificationTitle and showing the uid as its text, or an empty string for null.
	 */
	public static void showCallNotificationWithUid(Class cls, String paytoviews) {
		LogUtils.logDebug("NotificationUtils", "Add Call notification=");
		Context ctx = AppContext.getContext();
		Intent it = new Intent(ctx, cls);
		if (paytoviews != null) {
			it.putExtra("RemoteUID", paytoviews);
		}
		final String uidString = paytoviews == null ? "" : paytoviews;
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent content = PendingIntent.getActivity(ctx, 172, it, PendingIntent.FLAG_CANCEL_CURRENT);
		int icon = DrawableIds.callIcon;
		Notification mNotification = new Notification(icon, null, 0);
		setLatestEventInfo(mNotification, ctx, AppContext.getContext().getString(StringIds.callNotificationTitle),
				uidString, content);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		getNotificationManager().notify(172, mNotification);
	}

	/**
	 * Posts the auto-cancelling missed-call notification under id 173, with the current time as
	 * its timestamp.
	 */
	public static void showMissedCallNotification(String word) {
		LogUtils.logDebug("NotificationUtils", "Add Missed Call notification=");
		Context ctx = AppContext.getContext();
		boolean flag = false;
		// With the session closed, the tap goes through the splash screen, which is told to show
		// RecentCallsActivity first and is kept out of recents; otherwise LaunchRecentsActivity
		// opens directly.
		if (SessionState.CLOSED == LoginManager.getSessionState()) {
			flag = true;
		}
		Intent it = new Intent(ctx, flag ? SplashActivity.class : LaunchRecentsActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (flag) {
			it.putExtra("first_activity_to_display", RecentCallsActivity.class.getName());
			it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}

		PendingIntent content = PendingIntent.getActivity(ctx, 173, it, PendingIntent.FLAG_CANCEL_CURRENT);
		int imgSrc = DrawableIds.missedCallIcon;
		// count is the sum of IS_NEW over every call-log row, since the where clause is empty; a
		// null cursor or no row leaves it 0.
		int count = 0;
		CallLogManager clm = CallLogManager.getInstance();
		StringBuilder where = new StringBuilder();
		String[] columns = {"sum(IS_NEW)"};
		Cursor logsCur = clm.query(where, null, columns);
		if (logsCur != null) {
			if (logsCur.moveToFirst()) {
				count = logsCur.getInt(0);
			}
			logsCur.close();
		}
		String missedCallFormat = ctx.getString(StringIds.notificationTitle);
		String uidWord = ctx.getString(StringIds.missedCallLabel);
		String bodyString = uidWord + ": " + word;
		// With more than one new call the body becomes a count: 3 gives "3 " plus
		// missedCallsLabel. With 0 or 1 it stays missedCallLabel, ": " and word.
		if (count > 1) {
			missedCallFormat = ctx.getString(StringIds.notificationTitle);
			bodyString = String.valueOf(count) + " " + ctx.getString(StringIds.missedCallsLabel);
		}
		// Right-to-left languages get three leading spaces on the body.
		bodyString = BasePicoActivity.isRtlLanguage() ? "   " + bodyString : bodyString;
		Notification mNotification = new Notification(imgSrc, null, System.currentTimeMillis());
		setLatestEventInfo(mNotification, ctx, missedCallFormat, bodyString, content);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		getNotificationManager().notify(173, mNotification);
	}

	public static void showChatNotification(String msg, String title) {
		if (BasePicoStart.clearStatusIcon()) {
			Context ctx = AppContext.getContext();
			if (ctx.getString(StringIds.chatNotificationEnabled).equals("1")) {
				int res_id = DrawableIds.notificationIcon;
				Notification mnotification = new Notification(res_id, null, 0);
				Intent it = new Intent(ctx, SplashActivity.class);
				it.putExtra("NOTIFICATION_MESSAGE", msg);
				// The request code varies by sender, since msg is the sender JID, so each sender
				// keeps its own pending intent and extra; the notification id stays 176, so only
				// the latest chat is shown. For msg "ab": 1*97 + 2*98 = 293, giving request code
				// 469; a null or empty msg gives 176.
				int requestCode = 176 + computeNotificationId(msg);
				PendingIntent intent = PendingIntent.getActivity(ctx, requestCode, it, PendingIntent.FLAG_CANCEL_CURRENT);
				mnotification.contentIntent = intent;

				XmppService mXmppService = XmppService.getInstance();
				String username = Prefs.getString(StringPrefKey.XMPP_LOCAL_USERNAME);
				String domain = Prefs.getString(StringPrefKey.XMPP_DOMAIN);
				// The account is set from the stored username and domain before the roster lookup
				// below.
				mXmppService.setAccount(username, domain);

				String fromJid = msg;
				Contact contact = XmppService.getInstance().getRoster().getContact(fromJid);
				XmppService.getInstance();
				String jidName = XmppService.toPhoneNumber(fromJid);
				// The roster display name is used when the JID is a known contact, else the phone
				// number taken from the JID.
				String name = contact != null ? contact.getDisplayName() : jidName;

				// title is shown as the body text, under the sender name.
				setLatestEventInfo(mnotification, ctx, name, title, intent);
				mnotification.icon = res_id;
				NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.notify(176, mnotification);
				FeatureFlags.playMessageSound();
			}

		}
	}

	/**
	 * The chat notification of the conversation that is open, with the uid (its JID): a tap returns
	 * to it through the start screen, as a new message's notification does. A null uid shows an
	 * empty body.
	 */
	public static void showChatNotificationWithUid(String uid) {
		Context ctx = AppContext.getContext();
		if (ctx.getString(StringIds.chatNotificationEnabled).equals("1")) {
			Intent it = new Intent(ctx, SplashActivity.class);
			if (uid != null) {
				it.putExtra("NOTIFICATION_MESSAGE", uid);
			}
			// Fixed request code 176, the same one showChatNotification gets for a null or empty
			// msg; FLAG_CANCEL_CURRENT replaces that pending intent either way.
			PendingIntent content = PendingIntent.getActivity(ctx, 176, it, PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = new Notification(DrawableIds.notificationIcon, null, 0);
			setLatestEventInfo(notification, ctx, ctx.getString(ResIds.tab_chat),
					uid == null ? "" : XmppService.toPhoneNumber(uid), content);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			getNotificationManager().notify(176, notification);
		}
	}

	/**
	 * Add a notification with the current login state.
	 */
	public static void showLoginStateNotification(boolean z) {
		LogUtils.logDebug("NotificationUtils", "login state=" + z);
		Context ctx = AppContext.getContext();
		Intent notify = null;
		// Tap target: ConnectedActivity during an active call session, the dial-pad tab for
		// PEERLESS logins, and the splash screen otherwise.
		if (PhoneCommands.hasActiveSession()) {
			notify = new Intent(ctx, ConnectedActivity.class);
			LogUtils.logDebug("NotificationUtils", "the call state is " + PhoneCommands.hasActiveSession());
		} else {
			if (GenericLoginHelper.getLoginType() == LoginType.PEERLESS) {
				notify = new Intent(ctx, LaunchTabActivity.class);
				notify.putExtra("tab_class", DialPadActivity.class);
			} else {
				notify = new Intent(ctx, SplashActivity.class);
			}
		}
		LogUtils.logDebug("NotificationUtils", "notify is: " + notify);

		// The default text stays when z is false or the network type is neither WIFI nor MOBILE.
		String text = ctx.getString(StringIds.loginStateDefault);
		if (z) {
			switch (ConnectionPolicy.getNetworkType()) {
				case LoginStatus.WIFI: {
					text = ctx.getString(StringIds.connectedVia) + " " + ctx.getString(StringIds.wifiLabel) + ": "
							+ ConfigHelper.getConnectionName(ctx, true);
					break;
				}

				case LoginStatus.MOBILE: {
					PhoneDataStateListener.getInstance();
					// The mobile text differs only in the label, chosen by whether mobile data is
					// active.
					if (PhoneDataStateListener.isDataActive())
						text = ctx.getString(StringIds.connectedVia) + " "
								+ ctx.getString(StringIds.mobileDataActiveLabel) + ": "
								+ ConfigHelper.getConnectionName(ctx, false);
					else
						text = ctx.getString(StringIds.connectedVia) + " "
								+ ctx.getString(StringIds.mobileDataInactiveLabel) + ": "
								+ ConfigHelper.getConnectionName(ctx, false);
					break;
				}
			}

		}
		// Flags 0 means an existing pending intent for an equal intent (same target, extras
		// ignored) is reused with its old extras.
		final PendingIntent contentIntent = PendingIntent.getActivity(ctx, 171, notify, 0);

		Integer imageId;
		// An active session shows the busy icon whatever z is; otherwise z picks online or
		// offline.
		if (PhoneCommands.hasActiveSession()) {
			imageId = DrawableIds.statusBusyIcon;
		} else {
			imageId = z ? DrawableIds.statusOnlineIcon : DrawableIds.statusOfflineIcon;
		}

		final Notification notification = new Notification(imageId, null, 0);
		setLatestEventInfo(notification, ctx, ctx.getString(StringIds.notificationTitle), text, contentIntent);
		// Ongoing under id 171, so it stays until cancelLoginStateNotification removes it.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.notify(171, notification);
	}

	/**
	 * Position-weighted sum of the character codes, with weights starting at 1; null or empty
	 * gives 0. The int sum wraps on overflow, so a very long string can give a negative value.
	 */
	private static int computeNotificationId(String str) {
		int hashCode = 0;
		if (str != null) {
			int i = 0;
			for (int length = str.length(); i < length; length = length) {
				hashCode += (i + 1) * str.charAt(i);
				i++;
			}
		}
		return hashCode;
	}

	public static void cancelLoginStateNotification() {
		getNotificationManager().cancel(171);
	}

	/**
	 * ver is only logged. The tap opens str through ACTION_VIEW; the ongoing notification uses id
	 * 181 and request code 181 with flags 0.
	 */
	public static void showUpdateNotification(final String ver, String str) {
		LogUtils.logDebug("NotificationUtils", "update notification for versino: " + ver + " and link:" + str);
		final Context ctx = AppContext.getContext();
		final Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
		final PendingIntent deleteMenuItem = PendingIntent.getActivity(ctx, 181, it, 0);
		final int imgID = DrawableIds.updateIcon;
		final Notification ntf = new Notification(imgID, null, 0);
		setLatestEventInfo(ntf, ctx, ctx.getString(StringIds.updateNotificationTitle),
				ctx.getString(StringIds.updateNotificationText), deleteMenuItem);
		ntf.flags = Notification.FLAG_ONGOING_EVENT;
		getNotificationManager().notify(181, ntf);
	}

	/**
	 * flag picks the On or Off strings; the icon is the same for both. The names cross over: the
	 * ticker shown is the Ticker string held in content, and the body text is the Text string held
	 * in tickerId.
	 */
	public static void showUpdateProgressNotification(boolean flag) {
		int drawable, tickerId, title, content;
		if (flag) {
			drawable = DrawableIds.updateProgressIcon;
			tickerId = StringIds.updateProgressTextOn;
			title = StringIds.updateProgressTitleOn;
			content = StringIds.updateProgressTickerOn;

		} else {
			drawable = DrawableIds.updateProgressIcon;
			tickerId = StringIds.updateProgressTextOff;
			title = StringIds.updateProgressTitleOff;
			content = StringIds.updateProgressTickerOff;
		}

		Notification mNotification = new Notification(drawable, AppContext.getContext().getString(content),
				System.currentTimeMillis());
		// A null content intent means tapping does nothing; no flags are set, so it can be swiped
		// away, and it posts under id 179.
		setLatestEventInfo(mNotification, AppContext.getContext(), AppContext.getContext().getString(title),
				AppContext.getContext().getString(tickerId), null);
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.notify(179, mNotification);
	}

	public static void cancelMissedCallNotification() {
		getNotificationManager().cancel(173);
	}

	/**
	 * Keeps the call notification while a session is active, so another call after the session
	 * ends is needed to remove it.
	 */
	public static void cancelCallNotification() {
		if (!PhoneCommands.hasActiveSession()) {
			getNotificationManager().cancel(172);
		}
	}

	public static void cancelChatNotification() {
		getNotificationManager().cancel(176);
	}

	public static void cancelReminderNotification() {
		getNotificationManager().cancel(177);
	}

	public static void cancelPushNotification() {
		getNotificationManager().cancel(175);
	}

	public static void cancelUpdateNotification() {
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.cancel(179);
	}

	public static void cancelRatingNotification() {
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.cancel(180);
	}

	/**
	 * Posts id 182, opening LaunchTabActivity on the settings tab, then lets badgeListener react.
	 */
	public static void showSettingsNotification() {
		Context ctx = AppContext.getContext();
		String text = ctx.getString(StringIds.settingsNotificationText);
		int imgId = DrawableIds.notificationIcon;
		Notification mNotification = new Notification(imgId, null, 0);
		Intent resultIntent = new Intent(ctx, LaunchTabActivity.class);
		resultIntent.putExtra("tab_class", SettingsActivity.class);
		PendingIntent intent = PendingIntent.getActivity(ctx, 182, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mNotification.contentIntent = intent;
		setLatestEventInfo(mNotification, ctx, AppContext.getContext().getString(StringIds.notificationTitle), text,
				intent);
		mNotification.icon = imgId;
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(182, mNotification);
		if (badgeListener != null)
			badgeListener.onDone();
	}

	public static void cancelSettingsNotification() {
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.cancel(182);
	}

	/**
	 * Sets the title, the text and the content intent of a notification built by its constructor.
	 */
	static void setLatestEventInfo(Notification notification, Context context, CharSequence title,
			CharSequence text, PendingIntent intent) {
		// Only the extras and contentIntent are touched; icon, flags and layout are left to the
		// caller.
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		notification.contentIntent = intent;
	}

	/**
	 * Fetched from AppContext on first use and cached in the static field; there is no locking, so
	 * concurrent first calls may each fetch it.
	 */
	private static NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) AppContext.getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}
}
