package com.oblezo.ws.hostlynx.services.integration.client.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * The HostLynx integration service's answer to getCallInfo: the calls it reports.
 */
public class CallInfoResultWrapper {

    private final List<CallInfoDetails> callInfo = new ArrayList<CallInfoDetails>();

    public List<CallInfoDetails> getCallInfo() {
        return callInfo;
    }
}
