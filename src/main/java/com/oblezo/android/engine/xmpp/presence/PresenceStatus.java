/*
 * Names the eight presence states and maps each one to a display label taken from the app's string
 * resources through the shared application context.
 */
package com.oblezo.android.engine.xmpp.presence;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;

/**
 * The presence status.
 */
public enum PresenceStatus {
    AVAILABLE, CHAT, BRB, AWAY, DND, INVISIBLE, OFFLINE, ERROR;

    /**
     * Get the label for the presence status.
     * 
     * @return the label, or null if the status has none
     */
    public String getLabel() {
        // Stays -1 only for INVISIBLE, the one constant with no case below, so getLabel returns
        // null for it.
        int label = -1;
        switch (this) {
            case AVAILABLE:
                label = StringIds.presence_available;
                break;

            case OFFLINE:
                label = StringIds.presence_offline;
                break;

            case AWAY:
                label = StringIds.presence_away;
                break;

            case DND:
                label = StringIds.presence_dnd;
                break;

            case BRB:
                label = StringIds.presence_brb;
                break;

            // CHAT reuses the AVAILABLE text, so the two states read the same in the user
            // interface.
            case CHAT: // Same as AVAILABLE
                label = StringIds.presence_available;
                break;

            case ERROR:
                label = StringIds.presence_error;
                break;
        }
        return (label != -1) ? AppContext.getContext().getString(label) : null;
    }
}
