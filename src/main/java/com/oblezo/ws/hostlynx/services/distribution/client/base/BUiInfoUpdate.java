package com.oblezo.ws.hostlynx.services.distribution.client.base;

import com.oblezo.ws.hostlynx.services.distribution.client.ContentPageUpdate;

import java.util.List;

/**
 * The user-interface part of a login result (uiu): its content pages (cp).
 */
public class BUiInfoUpdate {

    private List<ContentPageUpdate> cp;

    public List getCp() {
        return cp;
    }
}
