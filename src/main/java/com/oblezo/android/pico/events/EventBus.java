/*
 * Keeps one process-wide list of listener objects of any type. Each event goes to the listeners
 * that implement the matching interface, checked with instanceof at send time, so one object can
 * hear several kinds. The CopyOnWriteArrayList lets a listener register or unregister during a
 * send; that send still walks the list as it was when it began.
 */
package com.oblezo.android.pico.events;

import com.oblezo.android.pico.sip.StunResult;
import com.oblezo.android.pico.sync.SyncCallback;
import com.oblezo.sip.stack.message.CallEndReason;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one event bus. Screens register their listeners while they show; the phone engine and
 * the tasks post events, and each event goes to the registered listeners of its kind, on the
 * posting thread. A login state change that no listener hears waits for flushPending.
 */
public final class EventBus {

    /**
     * Plain Object so that one registered screen can be matched against each listener interface
     * below.
     */
    private static final List<Object> listeners = new CopyOnWriteArrayList<Object>();
    /**
     * Set when a login state change reached no connection state listener; flushPending clears it.
     */
    private static boolean loginStatePending;

    private EventBus() {
    }

    public static void register(Object listener) {
        // The contains check makes a second register of the same object do nothing, so it hears
        // each event once; null is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(Object listener) {
        listeners.remove(listener);
    }

    public static void postLoginStateChanged() {
        // notifyStatusChanged both delivers and reports delivery, so the flag is set only when
        // nobody heard this change.
        if (!notifyStatusChanged()) {
            loginStatePending = true;
        }
    }

    /** Tells the connection state listeners; returns whether there was one. */
    public static boolean notifyStatusChanged() {
        boolean heard = false;
        for (Object l : listeners) {
            if (l instanceof ConnectionStateListener) {
                ((ConnectionStateListener) l).onStateChanged();
                heard = true;
            }
        }
        return heard;
    }

    /** Delivers a login state change that was posted while no listener was registered. */
    public static void flushPending() {
        if (loginStatePending) {
            loginStatePending = false;
            // The flag is cleared before the change is reposted, so if still nobody listens it is
            // set again rather than lost.
            postLoginStateChanged();
        }
    }

    public static void notifyDataChanged() {
        for (Object l : listeners) {
            if (l instanceof NetworkListener) {
                ((NetworkListener) l).onNetworkChanged();
            }
        }
    }

    public static void postCallsChanged() {
        for (Object l : listeners) {
            if (l instanceof CallsEventListener) {
                ((CallsEventListener) l).onCallsChanged(false);
            }
        }
    }

    public static void postSessionRefresh() {
        for (Object l : listeners) {
            if (l instanceof CallStateListener) {
                ((CallStateListener) l).onCallStateChanged();
            }
        }
    }

    public static void postCallConnected(String dialogId) {
        for (Object l : listeners) {
            if (l instanceof CallStateListener3) {
                ((CallStateListener3) l).onCallEstablished(dialogId);
            }
        }
    }

    public static void postCallEnded(CallEndReason reason, int reasonCode) {
        for (Object l : listeners) {
            if (l instanceof SipStateListener) {
                ((SipStateListener) l).onCallEnded(reason, reasonCode);
            }
        }
    }

    public static void postEarlyMedia() {
        // Early media has no listener type of its own; dialog state listeners hear it as a plain
        // state change.
        postDialogState(null);
    }

    public static void postReinvite(boolean accepted) {
        for (Object l : listeners) {
            if (l instanceof VideoEventListener) {
                ((VideoEventListener) l).onReinvite(accepted);
            }
        }
        // Video listeners hear the re-INVITE outcome first, then dialog state listeners hear a
        // plain state change.
        postDialogState(null);
    }

    public static void postStunResult(StunResult result) {
        for (Object l : listeners) {
            if (l instanceof StunListener) {
                ((StunListener) l).onStunResult(result);
            }
        }
    }

    public static void postDialogState(Object state) {
        for (Object l : listeners) {
            if (l instanceof CallStateListener2) {
                ((CallStateListener2) l).onStateChanged();
            }
        }
    }

    public static void postSyncResult(boolean result) {
        for (Object l : listeners) {
            if (l instanceof SyncCallback) {
                ((SyncCallback) l).onSyncResult(result);
            }
        }
    }
}
