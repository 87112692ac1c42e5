package com.oblezo.ws.settings;

import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

/**
 * The server-side choices of the session's login result: the number that the dial pad's server
 * option dials, and whether a sign-out waits for the engine's unregistration before it goes on.
 */
public final class ServerSettings {

    private static ServerSettings instance;

    private ServerSettings() {
    }

    public static synchronized ServerSettings getInstance() {
        if (instance == null) {
            instance = new ServerSettings();
        }
        return instance;
    }

    /** The "dial.number" attribute, or null without one. */
    public static String getDialNumber() {
        return attribute("dial.number");
    }

    /** The "login.option" attribute: whether a sign-out waits for the unregistration. */
    public static boolean getLoginOption() {
        return "true".equals(attribute("login.option"));
    }

    private static String attribute(String name) {
        BCombinedLoginResultWrapper result = LoginManager.getLoginResult();
        return result == null ? null : result.getAttribute(name);
    }
}
