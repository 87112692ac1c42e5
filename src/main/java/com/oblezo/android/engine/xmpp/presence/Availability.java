package com.oblezo.android.engine.xmpp.presence;

/**
 * Whether a presence without a mode makes its contact reachable (see PresenceMapper.toPresenceStatus).
 */
enum Availability {
    AVAILABLE, UNAVAILABLE, ERROR
}
