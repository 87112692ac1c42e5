package com.oblezo.android.pico.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.ixlator.android.cmpnsclient.service.CmpnsMessage;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.intentservice.WakefulIntentService;
import com.oblezo.android.pico.GcmCallListener;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.c2dm.C2dmIntentService;
import com.oblezo.android.pico.c2dm.CmpnsMessageHandler;
import com.oblezo.android.pico.c2dm.CmpnsMessageType;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;

/**
 * The app's side of Google's GCM client: registers the device for pushes and waits for the
 * answer, which GCMIntentService reports through handleEvent, and hands each push message to the
 * push service as the C2DM receiver does; a missed-call push goes to the incoming call screen's
 * listener too.
 */
public final class GcmRegistrar {

    private static final String TAG = "GcmRegistrar";
    /** How long register waits for GCM's answer. */
    private static final long REGISTER_WAIT_MS = 10000;
    private static final Object lock = new Object();
    private static GcmRegistrar instance;
    private static boolean forceRegister;

    /** The incoming call screen's listener while it shows, else null. */
    public static GcmCallListener callListener;

    private GcmRegistrar() {
    }

    public static synchronized GcmRegistrar getInstance() {
        if (instance == null) {
            instance = new GcmRegistrar();
        }
        return instance;
    }

    /** Registers with the build's sender id. */
    public static void register() {
        register(AppContext.getContext().getString(StringIds.gcm_sender_id));
    }

    /**
     * Registers the device unless it has a registration id (or reset was called), and waits, at
     * most REGISTER_WAIT_MS, for GCM's answer.
     */
    public static void register(String senderId) {
        Context context = AppContext.getContext();
        if (!forceRegister && !GCMRegistrar.getRegistrationId(context).equals("")) {
            return;
        }
        forceRegister = false;
        synchronized (lock) {
            LogUtils.logDebug(TAG, "register " + senderId);
            GCMRegistrar.register(context, senderId);
            try {
                lock.wait(REGISTER_WAIT_MS);
            } catch (InterruptedException e) {
                LogUtils.logDebug(TAG, "register interrupted");
            }
        }
    }

    public static void unregister() {
        GCMRegistrar.unregister(AppContext.getContext());
    }

    /** Makes the next register ask GCM again, even with a registration id. */
    public static void reset() {
        forceRegister = true;
    }

    /** The device's registration id, or null before GCM gave one. */
    public static String getRegistrationId() {
        String id = GCMRegistrar.getRegistrationId(AppContext.getContext());
        return id.equals("") ? null : id;
    }

    /** Tells the user how the push registration stands. */
    public static void setStatusMessage(String message) {
        DialogHelper.show(AppContext.getContext(), message);
    }

    /** GCM answered or called: a register that waits goes on. */
    public static void handleEvent() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** Hands a push message to the push service, with the device kept awake until it is handled. */
    public static void handleMessage(Context context, Intent intent) {
        CmpnsMessage message = CmpnsMessageHandler.parseMessage(intent.getStringExtra("message"));
        GcmCallListener listener = callListener;
        if (listener != null && message != null
                && CmpnsMessageType.fromCode(message.getAttribute("messageType")) == CmpnsMessageType.MISSED_CALL) {
            listener.onMissedCall(message.getAttribute("callerId"));
        }
        WakefulIntentService.acquireWakeLock(context);
        Intent service = new Intent(context, C2dmIntentService.class);
        service.setAction("com.ixlator.android.cmpns.action.START");
        service.putExtra("message", intent.getStringExtra("message"));
        context.startService(service);
    }
}
