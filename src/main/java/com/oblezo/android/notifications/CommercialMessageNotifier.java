/*
 * Saves a commercial message to preferences under the key the broadcast receiver reads and clears,
 * then posts an auto-cancelling notification with id 178 whose tap sends a broadcast to
 * CommercialMessageReceiver. A newer message overwrites both the saved object and the shown
 * notification.
 */
package com.oblezo.android.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.receivers.CommercialMessageReceiver;

public final class CommercialMessageNotifier {
	public static void showCommercialMessage(CommercialMessageType type, String id, String typeStr, String msg,
			String title, String str) {
		// The constructor takes title before msg, so the arguments are reordered here; msg becomes
		// the notification text and title its title.
		CommercialMessageObject obj = new CommercialMessageObject(type, id, typeStr, title, msg, str);
		Prefs.setTypedJson(TypedPrefKey.COMMERCIAL_MESSAGE, obj);
		new CommercialMessageBroadcastReceiver();
		NotificationUtils.getInstance();
		Context ctx = AppContext.getContext();
		int iconRes = DrawableIds.commercialMessageIcon;
		Notification notification = new Notification(iconRes, null, 0);
		Intent intent = new Intent(ctx, CommercialMessageReceiver.class);
		// Request code 178 with FLAG_CANCEL_CURRENT drops any earlier pending broadcast.
		PendingIntent pend_intent = PendingIntent.getBroadcast(ctx, 178, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = pend_intent;
		NotificationUtils.setLatestEventInfo(notification, ctx, obj.getTitle(), obj.getMessage(), pend_intent);
		notification.icon = iconRes;
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(178, notification);
	}
}
