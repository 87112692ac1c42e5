package com.oblezo.android.pico.contacts;

import android.os.Handler;
import android.os.HandlerThread;

import com.oblezo.android.infra.contacts.ContactAdapter;

/**
 * Runs the address-book sync off the UI thread: start syncs once on its own thread, stop ends
 * that thread.
 */
public final class ContactSync {

    private static ContactSync instance;
    private HandlerThread thread;

    private ContactSync() {
    }

    public static synchronized ContactSync getInstance() {
        if (instance == null) {
            instance = new ContactSync();
        }
        return instance;
    }

    public final synchronized void start() {
        if (thread == null) {
            thread = new HandlerThread("ContactSync");
            thread.start();
        }
        new Handler(thread.getLooper()).post(new Runnable() {
            public void run() {
                new ContactSyncer().startSync();
            }
        });
    }

    public final synchronized void stop() {
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }

    /**
     * Stars or unstars the contact in the address book and in the store.
     */
    public static void updateStarred(long contactId, boolean starred) {
        ContactAdapter.getInstance().setStarred(contactId, starred);
        ContactSyncer.updateContactFlag(contactId, starred);
    }
}
