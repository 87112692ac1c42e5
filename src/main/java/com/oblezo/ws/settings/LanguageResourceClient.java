package com.oblezo.ws.settings;

import android.content.Context;

import com.oblezo.ws.hostlynx.services.integration.client.v2.CallInfoResultWrapper;

/**
 * The HostLynx web-service client. Here only the member that the push client calls; the app-core
 * area writes the client whole.
 */
public final class LanguageResourceClient {

    private LanguageResourceClient() {
    }

    /**
     * The calls that the HostLynx integration service holds for the device and user. Until the
     * client is written whole, it reports none.
     */
    public static CallInfoResultWrapper getCallInfo(Context context, String deviceRegistrationId, String userName) {
        return new CallInfoResultWrapper();
    }
}
