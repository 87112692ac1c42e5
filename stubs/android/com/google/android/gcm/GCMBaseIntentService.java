package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's GCM client base service, which can't be had: it turns the cloud's
 * registration and message intents into the service's callbacks. No cloud answers here, so these
 * run only when something sends those intents. The registration id is kept (GCMRegistrar).
 */
public abstract class GCMBaseIntentService extends IntentService {

    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private String registrationId;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Whether to retry after the error; the client retries unless told not to. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                onRecoverableError(this, error);
            } else if (error != null) {
                onError(this, error);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = registrationId;
                registrationId = null;
                GCMRegistrar.setRegistrationId(this, null);
                onUnregistered(this, old);
            } else if (intent.getStringExtra("registration_id") != null) {
                registrationId = intent.getStringExtra("registration_id");
                GCMRegistrar.setRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            }
        } else if (RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(this, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(this, intent);
            }
        }
    }
}
