package com.oblezo.android.pico.events;

/**
 * Told when the far end changed the call's media by a re-INVITE that offers video.
 */
public interface VideoEventListener extends EventBusListener {
    void onReinvite(boolean accepted);
}
