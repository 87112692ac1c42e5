package com.oblezo.android.pico.events;

/**
 * A listener that EventBus delivers to; the listener kinds below extend it.
 */
public interface EventBusListener {
}
