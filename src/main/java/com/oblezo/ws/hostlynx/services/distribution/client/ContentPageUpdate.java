package com.oblezo.ws.hostlynx.services.distribution.client;

import com.oblezo.ws.hostlynx.services.distribution.DistributionEnums;

/**
 * One content page of a login result: its kind and its encoded HTML.
 */
public class ContentPageUpdate {

    private DistributionEnums.ContentPageType type;
    private String content;

    public DistributionEnums.ContentPageType getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
