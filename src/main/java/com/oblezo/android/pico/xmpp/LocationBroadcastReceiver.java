/*
 * Reads a bitmap URI and coordinates from a broadcast and passes them to MediaUtils.shareLocation
 * for the open conversation's contact JID.
 */
package com.oblezo.android.pico.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oblezo.android.pico.contentsharing.MediaUtils;
import com.oblezo.log.LogUtils;

final class LocationBroadcastReceiver extends BroadcastReceiver {

    final XMPPConversationActivity activity;

    LocationBroadcastReceiver(XMPPConversationActivity xmppconversationactivity) {
        activity = xmppconversationactivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        LogUtils.logDebug("aaa", "onReceive");
        Uri uri = intent.getParcelableExtra("bitmapUri");
        // A missing "lat" or "lon" extra reads as 0.0, so a broadcast without coordinates shares
        // the point 0,0.
        double lat = intent.getDoubleExtra("lat", 0.0D);
        double lon = intent.getDoubleExtra("lon", 0.0D);
        MediaUtils.shareLocation(activity, uri, lat, lon, activity.contact.jid);
    }
}
