/*
 * Receives Google Cloud Messaging callbacks for registration, unregistration, messages, deleted
 * messages and errors. Every callback logs the event and calls GcmRegistrar.handleEvent, and a
 * received message is additionally passed to GcmRegistrar.handleMessage. The sender ID is read
 * from a string resource when the service is constructed.
 */
package com.oblezo.android.pico;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.gcm.GcmRegistrar;
import com.oblezo.log.LogUtils;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The sender ID is needed by the base constructor, so AppContext must already hold a
        // context when the service is instantiated.
        super(getSenderId());
    }

    private static String getSenderId() {
        return AppContext.getContext().getString(StringIds.gcmSenderId);
    }

    @Override
    protected void onDeletedMessages(final Context context, final int total) {
        LogUtils.logInfo(TAG, "Received deleted messages notification: " + total);
        GcmRegistrar.handleEvent();
        // The same event is logged again under the GCMWrapper tag.
        LogUtils.logInfo("GCMWrapper", "Received deleted messages notification: " + total);
    }

    @Override
    public void onError(final Context context, final String errorId) {
        LogUtils.logInfo(TAG, "Received error: " + errorId);
        GcmRegistrar.handleEvent();
        LogUtils.logInfo("GCMWrapper", "Received error: " + errorId);
    }

    @Override
    protected void onMessage(final Context context, final Intent intent) {
        LogUtils.logInfo(TAG, "Received message. Extras: " + intent.getExtras());
        GcmRegistrar.handleEvent();
        // handleEvent runs before the message itself is handed on.
        GcmRegistrar.handleMessage(context,intent);
    }

    @Override
    protected boolean onRecoverableError(final Context context, final String errorId) {
        LogUtils.logInfo(TAG, "Received recoverable error: " + errorId);
        GcmRegistrar.handleEvent();
        LogUtils.logInfo("GCMWrapper", "Received recoverable error: " + errorId);

        // The retry decision is left to the base class.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onRegistered(final Context context, final String regId) {
        LogUtils.logInfo(TAG, "Device registered: regId = " + regId);
        GcmRegistrar.handleEvent();
        LogUtils.logInfo("GCMWrapper", "Device registered: regId = " + regId);
    }

    @Override
    protected void onUnregistered(final Context context, final String regId) {
        LogUtils.logInfo(TAG, "Device unregistered");
        GcmRegistrar.handleEvent();
        LogUtils.logInfo("GCMWrapper", "Device unregistered");
    }

}
