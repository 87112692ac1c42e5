package com.oblezo.android.pico.login;

import com.oblezo.log.LogUtils;

import org.jivesoftware.smack.SmackConfiguration;

/**
 * Makes the XMPP library (Smack) ready before the chat logs in: its configuration and providers
 * load when it is first named.
 */
final class XmppInitializer {

    XmppInitializer() {
        LogUtils.logDebug("XmppInitializer", "Smack " + SmackConfiguration.getVersion());
    }
}
