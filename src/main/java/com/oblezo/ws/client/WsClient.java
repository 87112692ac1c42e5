package com.oblezo.ws.client;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.ArrayResources;

/**
 * The operator's web-service settings that the screens read: its service numbers, which may be
 * dialled or chosen like phone numbers.
 */
public final class WsClient {

    private static final WsClient instance = new WsClient();

    public static WsClient getInstance() {
        return instance;
    }

    public static String[] getServiceNumbers() {
        return AppContext.getContext().getResources().getStringArray(ArrayResources.service_numbers);
    }
}
