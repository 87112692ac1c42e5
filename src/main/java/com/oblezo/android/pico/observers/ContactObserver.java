package com.oblezo.android.pico.observers;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.oblezo.android.pico.contacts.ContactSync;

/**
 * Watches the device's address book while the app runs: each change syncs the app's contacts
 * again.
 */
public final class ContactObserver extends ContentObserver {

    private static ContactObserver instance;

    private ContactObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    public static synchronized ContactObserver getInstance() {
        if (instance == null) {
            instance = new ContactObserver();
        }
        return instance;
    }

    @Override
    public void onChange(boolean selfChange) {
        ContactSync.getInstance().start();
    }
}
