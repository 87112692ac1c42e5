package com.oblezo.android.pico.events;

/**
 * Told when the mobile data state has changed.
 */
public interface NetworkListener extends EventBusListener {
    void onNetworkChanged();
}
