package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's GCM client registrar, which can't be had: register and unregister send the
 * cloud's intents, which nothing answers here; the registration id that a REGISTRATION intent
 * brings (GCMBaseIntentService) is kept in the app's preferences, and read back.
 */
public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String REGISTRATION_ID = "regId";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("sender", senderIds.length > 0 ? senderIds[0] : "");
        context.sendBroadcast(intent);
    }

    public static void unregister(Context context) {
        Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        intent.setPackage("com.google.android.gsf");
        context.sendBroadcast(intent);
    }

    /** The kept registration id, "" without one. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(REGISTRATION_ID, registrationId == null ? "" : registrationId).commit();
    }
}
