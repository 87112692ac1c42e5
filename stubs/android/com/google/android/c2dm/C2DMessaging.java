package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's C2DM registration helper: asks the Google services package for a
 * registration id, as the client does. The id it answers with is kept where the callers read it.
 */
public final class C2DMessaging {

    private C2DMessaging() {
    }

    public static void register(Context context, String senderId) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", senderId);
        context.startService(intent);
    }

    static void storeRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences("com.google.android.c2dm", 0).edit()
                .putString("dm_registration", registrationId).commit();
    }
}
