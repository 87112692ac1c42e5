package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's C2DM client base service, which can't be had: it turns the cloud's
 * registration and message intents into the four callbacks. No cloud answers here, so these run
 * only when something sends those intents.
 */
public abstract class C2DMBaseReceiver extends IntentService {

    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    public abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    public abstract void onRegistered(Context context, String registrationId);

    public abstract void onUnregistered(Context context);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (error != null) {
                onError(this, error);
            } else if (intent.getStringExtra("unregistered") != null) {
                C2DMessaging.storeRegistrationId(this, "");
                onUnregistered(this);
            } else if (registrationId != null) {
                C2DMessaging.storeRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            }
        } else if (RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }
}
