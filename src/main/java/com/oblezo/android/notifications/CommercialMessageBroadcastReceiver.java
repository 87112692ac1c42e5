/*
 * Reacts to a broadcast by taking the commercial message saved in preferences and clearing it. It
 * then passes a BEZEQ message's id to CommercialMessageHandler and opens either the message URL or
 * the splash screen.
 */
package com.oblezo.android.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oblezo.android.pico.SplashActivity;
import com.oblezo.android.pico.genericlogin.bezeq.CommercialMessageHandler;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;

final class CommercialMessageBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		CommercialMessageObject temp = (CommercialMessageObject) Prefs.getTypedJson(TypedPrefKey.COMMERCIAL_MESSAGE);
		new StringBuilder("broadcastReceiver CommercialMessageObject: ").append(temp);

		// The stored message is cleared before the null check, so each saved message is acted on
		// at most once; a second broadcast finds null and returns.
		Prefs.setTypedJson(TypedPrefKey.COMMERCIAL_MESSAGE, null);
		if (temp == null)
			return;
		// Only the first constant reports the opened message id to CommercialMessageHandler. The
		// other types skip this step.
		switch (temp.getCommercialMessageType()) {
			case BEZEQ:
				CommercialMessageHandler.getInstance().handleMessage(temp.getId());
				break;
			default:
				break;
		}
		// A null or empty URL falls back to the splash screen; any other value is opened with
		// ACTION_VIEW. Both intents need FLAG_ACTIVITY_NEW_TASK because a receiver's context is
		// not an activity.
		if (temp.getUrl() == null || temp.getUrl().equals("")) {
			context.startActivity(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.setData(Uri.parse(temp.getUrl()));
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}
	}
}
