package com.oblezo.ws.config;

import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.ws.hostlynx.services.distribution.DistributionEnums;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

/**
 * The service settings of the latest login result, read anew on each call.
 */
public final class ServiceConfig {

    private static ServiceConfig instance = null;

    private ServiceConfig() {
    }

    public static ServiceConfig getInstance() {
        if (instance == null) {
            instance = new ServiceConfig();
        }
        return instance;
    }

    /** The "connection.policy" attribute, or null when there is no login result or no such attribute. */
    public static DistributionEnums.ConnectionPolicy getConnectionPolicy() {
        BCombinedLoginResultWrapper loginResult = LoginManager.getLoginResult();
        String name = loginResult == null ? null : loginResult.getAttribute("connection.policy");
        return name == null ? null : DistributionEnums.ConnectionPolicy.valueOf(name);
    }
}
