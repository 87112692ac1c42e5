package com.oblezo.android.pico.contacts;

/**
 * Told by ContactSyncer.notifyListeners when the stored contacts changed.
 */
public interface ContactChangeListener {
    void onContactChanged();
}
