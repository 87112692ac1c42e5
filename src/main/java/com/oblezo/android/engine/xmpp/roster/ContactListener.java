package com.oblezo.android.engine.xmpp.roster;

import java.util.List;

/**
 * Told when the chat's contacts or their presence change.
 */
public interface ContactListener {

    /**
     * @param contacts the roster's contacts (Contact)
     */
    void onRosterChanged(List contacts);
}
